/*
 * Answers dossier queries against the RDF backend in two ways: findDossiers runs an exploration
 * and returns one DossierBuilder per found resource, while buildQuery only renders the equivalent
 * SPARQL text. findDossiers resolves each requested property to an IRI and explores from the
 * query's edge node. It then asks the exploration for related resources limited to those IRIs, in
 * the requested order and range, and maps each hit's values back to the original properties. The
 * configured limit caps the exploration itself, separately from the query's own offset and limit.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.connection.DossierQueryBuilder;
import de.cybenix.semspect.server.backend.rdf.connection.SparqlBuilder;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class DossierSearchService implements DossierFieldService {

    private final DatabaseContext backend;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    private final RdfDescriptionService descriptionService;
    /**
     * Cap handed to explorePredecessors or exploreNode; it is distinct from the per-query end
     * index that findDossiers keeps in a local variable of the same name.
     */
    private final int limit;

    public DossierSearchService(DatabaseContext backend, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, RdfDescriptionService descriptionService, int limit) {
        this.backend = backend;
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.descriptionService = descriptionService;
        this.limit = limit;
    }

    public static DossierSearchService create(DatabaseContext backend, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, RdfDescriptionService descriptionService, int limit) {
        return new DossierSearchService(backend, categoryLabeler, propertyStore, descriptionService, limit);
    }

    @Override
    public Stream<DossierBuilder> findDossiers(EdgeQuery query) {
        // map resolved property IRIs to their properties
        final Map<String, DossierProperty> iriToProperty = new HashMap<>();
        // Properties whose IRI cannot be resolved are left out of the map and never requested; if
        // two properties resolve to the same IRI, the later one overwrites the earlier, so that
        // IRI's values go only to it.
        query.getDefinitions().forEach((entry) -> {
            final DossierProperty prop = entry.getProperty();
            RdfExplorationUtils.resolveIri(prop, false, this.propertyStore)
                    .ifPresent((iri) -> {
                        iriToProperty.put(iri, prop);
                    });
        });

        // generate query
        final var sortedProperties = query.getDefinitions().stream().map(DossierEntry::getProperty).sorted().toList();
        // The object-id property is chosen from the sorted list, so it depends on the ordering of
        // DossierProperty and not on the order in the query.
        final Optional<DossierProperty> objectIdProperty = RdfExplorationUtils.findFirstObjectId(sortedProperties);
        // Ordering by the object-id property, or no ordering, leaves orderBy null; any other order
        // property must resolve to an IRI or a ServerError is thrown.
        final String orderBy = query.getOrderBy().isPresent() && !query.getOrderBy().get().getProperty().isObjectId() ?
                RdfExplorationUtils.resolveIri(query.getOrderBy().get().getProperty(), false, this.propertyStore).orElseThrow(ServerError::new) : null;
        // The long offset is cast to int, so offsets above Integer.MAX_VALUE wrap around.
        final int offset = (int)query.getOffset();
        // With a range this is an inclusive end index: offset 20 and limit 10 give 20 + 10 - 1 =
        // 29. Without a range it is Integer.MAX_VALUE.
        final int limit = query.hasRange() ? (int)(offset + query.getLimit() - 1L) : Integer.MAX_VALUE;

        // The direction stays null when the query gives none.
        SortDirection direction = null;
        if (query.getOrderDirection().isPresent()) {
            direction = switch (query.getOrderDirection().get()) {
                case ASCENDING -> SortDirection.ASCENDING;
                case DESCENDING -> SortDirection.DESCENDING;
            };
        }

        final FilteredNode edgeNode = query.getEdgeNode();
        final CenterExploration result;
        // A forward relation explores the predecessors, otherwise the node itself. Both use
        // the field limit, not the local end index.
        if (RdfExplorationUtils.hasForwardRelation(query.getEdgeNode())) {
            result = RdfExplorationUtils.explorePredecessors(edgeNode, backend.getDefaultUserExploration(), categoryLabeler, propertyStore, this.limit);
        } else {
            result =  RdfExplorationUtils.exploreNode(edgeNode, backend.getDefaultUserExploration(), categoryLabeler, propertyStore, this.limit);
        }
        // findRelated receives the resolved IRIs, the order IRI, the direction, the offset and the
        // inclusive end index.
        return result
                .findRelated(iriToProperty.keySet(), orderBy, direction, offset, limit)
                .stream()
                .map(e -> {
                    final DossierBuilder builder = new DossierBuilder();
                    // Each returned IRI is looked up in iriToProperty so its values are attached
                    // to the property that requested it.
                    e.getPropertyToObjectListMap().forEach((key, values) -> builder.addAll(iriToProperty.get(key), values));

                    // The object-id property receives the entry's identifier as its value.
                    objectIdProperty.ifPresent(x -> {
                        builder.add(x, e.getResourceIRI());
                    });

                    // Categories are found by turning the resource IRI into an identifier; an
                    // image URL is set only when the backend resolves one.
                    builder.addSources(descriptionService.findCategoriesOf(ModelFactory.identifierOf(e.getResourceIRI())));
                    this.backend.resolveImageUrl(e.getResourceIRI()).ifPresent(builder::setImageUrl);
                    return builder;
                });
    }

    @Override
    public String buildQuery(EdgeQuery query) {
        // The default exploration's store state is checked before any query text is generated.
        this.backend.getDefaultUserExploration().getStore().checkState();

        // generate query
        final var sortedProperties = query.getDefinitions().stream().map(DossierEntry::getProperty).distinct().sorted().toList();
        // The subclass-rewriting flag comes from the exploration configuration, and the four
        // backend predicates let the generator classify each property as data, functional, list or
        // container.
        final var queryGen = new DossierQueryBuilder(
                this.categoryLabeler,
                query.getEdgeNode(),
                propertyStore,
                sortedProperties,
                this.backend.getSemStoreConfiguration().getExploration().isEnableSubClassOfSPARQLRewriting(),
                this.backend::isDataProperty,
                this.backend::isFunctionalProperty,
                this.backend::isListProperty,
                this.backend::isContainerProperty
        );
        // A missing direction or order property is passed as null, and so is the limit of a query
        // without a range; limit and offset are passed unchanged rather than as an end index.
        return SparqlBuilder.normalizeQuery(queryGen.generateQuery(query.hasRange() ? query.getLimit() : null, query.getOffset(), query.getOrderDirection().orElse(null), query.getOrderBy().orElse(null)));
    }
}
