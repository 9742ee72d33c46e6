/*
 * Answers dossier requests against the backend's default user exploration. getDossiers turns the
 * request's attributes, value filter, paging and sort order into arguments for getStickyDetails on
 * a Center. It builds the Center as a predecessor query when the concept carries a filter and as a
 * plain query otherwise, then maps each returned row to a Dossier with its values and instances.
 * getQueryString hands the same kind of request to DossierQueryBuilder2 and returns query text
 * instead of results.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.rdf.model.types.SortOrder;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.backend.rdf.query.DossierQueryBuilder2;
import de.cybenix.semspect.server.core.exceptions.ConfigurationException;
import de.cybenix.semspect.server.core.services.dossier.categories.CategoryService;
import de.cybenix.semspect.server.core.services.dossier.definitions.DossierPresenter;
import de.cybenix.semspect.server.core.services.dossier.definitions.DossierService;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.requests.DossierRequest;
import de.cybenix.semspect.server.core.model.concepts.ConceptRef;
import de.cybenix.semspect.server.core.model.dossier.Dossier;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.store.exploration.view.center.Center;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class DossierResultProvider implements DossierService {

    private final ExplorationTreeService backend;
    private final CategoryService graph;
    private final DossierPresenter settings;
    private final ClassInstanceProvider converter;
    /**
     * Passed unchanged to both query builders in ExplorationQueries.
     */
    private final int depth;

    public DossierResultProvider(
            ExplorationTreeService backend,
            CategoryService graph,
            DossierPresenter settings,
            ClassInstanceProvider converter,
            int depth) {
        this.backend = backend;
        this.graph = graph;
        this.settings = settings;
        this.converter = converter;
        this.depth = depth;
    }

    public static DossierResultProvider create(
            ExplorationTreeService backend,
            CategoryService graph,
            DossierPresenter settings,
            ClassInstanceProvider converter,
            int depth) {
        return new DossierResultProvider(backend, graph, settings, converter, depth);
    }


    @Override
    public Stream<Dossier> getDossiers(DossierRequest query) {
        // Maps each resolvable attribute's IRI back to its request attribute; attributes whose IRI
        // cannot be resolved are dropped. If two attributes resolve to the same IRI, the later one
        // wins through HashMap.put. Only the key set goes into the query, and the map is used
        // again later to file the returned values under their attributes.
        Map<String, DefinitionLevel> attributesByTerm = new HashMap<>();
        query.getAttributes().forEach(
                a -> ExplorationQueries.resolveIri(a, false, settings)
                        .ifPresent(iri -> attributesByTerm.put(iri, a)));

        // The attribute chosen by findFirstIndividual, if any, gets each result row's own IRI as
        // its value further down.
        Optional<DefinitionLevel> valueAttribute = ExplorationQueries.findFirstIndividual(query.getAttributes());

        String valueFilter = null;
        // valueFilter stays null both when the request has no value and when its value is
        // unrestricted. A restricted target that cannot be resolved to an IRI throws
        // ConfigurationException.
        if (query.getValue().isPresent()) {
            if (query.getValue().get().isUnrestricted()) valueFilter = null;
            else {
                valueFilter = ExplorationQueries.resolveIri(
                                query.getValue().get().getTarget(), false, settings)
                        .orElseThrow(ConfigurationException::new);
            }
        }

        // The page's last index is offset plus limit minus one. For example, offset 20 with limit
        // 10 gives 20 + 10 - 1 = 29, which covers ten rows. Without a limit, end is
        // Integer.MAX_VALUE. Both long values are narrowed to int by the casts.
        int offset, end;
        offset = (int) query.getOffset();
        if (query.hasLimit()) {
            end = (int) (offset + query.getLimit() - 1);
        } else {
            end = Integer.MAX_VALUE;
        }


        // A null sortOrder means no ordering is requested. Any direction other than ASCENDING or
        // DESCENDING throws IllegalStateException.
        SortOrder sortOrder = null;
        if (query.getOrderBy().isPresent()) {
            switch (query.getOrderBy().get()) {
                case ASCENDING -> sortOrder = SortOrder.ASCENDING;
                case DESCENDING -> sortOrder = SortOrder.DESCENDING;
                default ->
                        throw new IllegalStateException(
                                String.format("Order by direction %s not supported.", query.getOrderBy().get()));
            }
        }

        Center searchListing;
        ConceptRef concept = query.getConcept();

        // Both query builders get the same concept, exploration, graph, settings and depth; only
        // whether the concept has a filter picks between them.
        if (ExplorationQueries.hasFilter(query.getConcept())) {
            searchListing = ExplorationQueries
                    .buildPredecessorQuery(
                            concept,
                            backend.getDefaultUserExploration(),
                            graph,
                            settings,
                            depth);
        } else {
            searchListing = ExplorationQueries
                    .buildQuery(
                            concept,
                            backend.getDefaultUserExploration(),
                            graph,
                            settings,
                            depth);
        }


        // Compute basic data for all results
        return searchListing
                .getStickyDetails(
                        attributesByTerm.keySet(),
                        valueFilter,
                        sortOrder,
                        offset,
                        end
                )
                .stream()
                .map(e -> {
                    // Stream.map is lazy, so this per-row mapping runs only as the caller consumes
                    // the stream. Each row's values are filed under the request attribute whose
                    // IRI matched that property.
                    var dossier = new Dossier();

                    e.getValuesByProperty().forEach((iri, values) -> {
                        dossier.addValues(
                                attributesByTerm.get(iri),
                                values);
                    });

                    // The row IRI is used twice: as the value of the individual attribute, if
                    // there is one, and as the entity whose instances the ClassInstanceProvider
                    // looks up.
                    valueAttribute.ifPresent(attribute -> dossier
                            .addValue(attribute, e.getIri()));

                    // Add node instances
                    dossier.setInstances(
                            converter.findInstancesOf(FacetFactory.createEntity(e.getIri())));

                    return dossier;
                });
    }

    /**
     * Limit and offset are passed as they are here, unlike getDossiers, which turns them into an
     * index range. The request's value becomes the default order argument, and both it and orderBy
     * may be null. The attributes are copied into a new ArrayList before they reach the builder.
     */
    @Override
    public String getQueryString(DossierRequest request) {
        var queryBuilder = new DossierQueryBuilder2(
                graph,
                request.getConcept(),
                settings,
                new ArrayList<>(request.getAttributes()));

        var defaultOrder = request.getValue().orElse(null);
        var orderBy = request.getOrderBy().orElse(null);
        return queryBuilder.createQuery(
                request.getLimit(),
                request.getOffset(),
                orderBy,
                defaultOrder);
    }

}
