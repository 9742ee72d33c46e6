/*
 * Serves entry, column, field and value lookups for a concept or query reference. Each lookup runs
 * an exploration query on the default user exploration and turns the IRIs in its result into
 * categories and relations. Query building and node creation are delegated to ExplorationQueries
 * with the shared category service, presenter prefixes and depth, while the relation service
 * filters and resolves property IRIs. Histogram entries become entry records, reachable edges
 * become traversal specs, and result nodes become field entries with label, comment, categories
 * and a weight. Every method builds its queries afresh, so nothing is cached between calls.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.model.CategoryId;
import de.cybenix.semspect.server.core.model.CategoryRef;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.TraversalSpec;
import de.cybenix.semspect.server.core.model.reference.ConceptRef;
import de.cybenix.semspect.server.core.model.reference.QueryRef;
import de.cybenix.semspect.server.core.model.result.EntryRecord;
import de.cybenix.semspect.server.core.model.result.FieldDescriptor;
import de.cybenix.semspect.server.core.model.result.FieldEntry;
import de.cybenix.semspect.server.core.model.selector.FieldSelector;
import de.cybenix.semspect.server.core.service.mapping.category.CategoryService;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.mapping.relation.CategoryTreeService;
import de.cybenix.semspect.server.core.query.EntryQuery;
import de.cybenix.semspect.store.exploration.view.center.Center;
import de.cybenix.semspect.store.persistence.graph.EdgeDirection;

import java.util.Set;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExplorationProvider implements EntryQuery {

    private final ExplorationTreeService backend;
    private final CategoryService entityMapper;
    private final DossierPresenter prefixes;
    private final CategoryTreeService propertyMapper;
    /**
     * Depth for every query here except countEntries, which always uses 1.
     */
    private final int depth;

    /**
     * Package-private; callers outside the package go through create.
     */
    ExplorationProvider(
            ExplorationTreeService backend,
            CategoryService entityMapper,
            DossierPresenter prefixes,
            CategoryTreeService propertyMapper,
            int depth) {
        this.backend = backend;
        this.entityMapper = entityMapper;
        this.prefixes = prefixes;
        this.propertyMapper = propertyMapper;
        this.depth = depth;
    }

    public static ExplorationProvider create(
            ExplorationTreeService backend,
            CategoryService entityMapper,
            DossierPresenter prefixes,
            CategoryTreeService propertyMapper, int depth) {

        return new ExplorationProvider(backend, entityMapper,prefixes,propertyMapper,depth);
    }

    /**
     * Joins primary and secondary histogram entries into one stream, turning each into a record
     * with a single category and its count. distinct then drops records that are equal under
     * EntryRecord's own equality.
     */
    @Override
    public Stream<EntryRecord> findEntries(QueryRef queryRef) {
        var r = ExplorationQueries.buildQuery(queryRef, backend.getDefaultUserExploration(), entityMapper, prefixes, depth);
        return Stream.concat(r.getHistogram().getPrimaryEntries().stream(),r.getHistogram().getSecondaryEntries().stream())
                .map(e -> EntryRecord.of(Set.of(entityMapper.getCategory(e.getCategoryIri())), e.getCount()))
                .distinct();
    }

    @Override
    public Stream<TraversalSpec> findColumns(ConceptRef conceptRef) {
        // Every IRI of every known category, so edges pointing at classes that are not mapped
        // categories can be filtered out.
        var entityIds = entityMapper.getCategories()
                .stream()
                .map(entityMapper::getIds)
                .flatMap(IdCollection::stream)
                .map(CategoryId::getIri)
                .collect(Collectors.toSet());

        // Likewise every IRI of every known relation, used to drop edges over unmapped properties.
        var propIds = propertyMapper.getRelations()
                .stream()
                .map(propertyMapper::getIds)
                .flatMap(IdCollection::stream)
                .map(CategoryId::getIri)
                .collect(Collectors.toSet());


        var res = ExplorationQueries.buildQuery(conceptRef, backend.getDefaultUserExploration(), entityMapper, prefixes, depth);

        // The init config can turn counts off for the exploration menu. Then only reachability is
        // computed and every traversal spec carries a null count.
        var hasCounts = !backend.getInitializationConfig().isExplorationMenuWithoutCount();

        var relations = hasCounts
                ? res.getReachableCategories()
                : res.getReachabilityOnly();

        // Incoming and outgoing edges of each reachable category are flattened. An edge is kept
        // only if its class IRI is a mapped category, its property is not the top property, and
        // its property IRI is a mapped relation.
        return relations.stream()
                .flatMap(m -> Stream.concat(m.getIncomingEdges().stream(), m.getOutgoingEdges().stream()))
                .filter(n -> entityIds.contains(n.getClassIri()))
                .filter(r -> !r.getPropertyIri().equals("http://www.semspect.de/topProperty"))
                .filter(r -> propIds.contains(r.getPropertyIri()))
                .map(n -> {
                    var c = entityMapper.getCategory(n.getClassIri());
                    var r = propertyMapper.getRelation(n.getPropertyIri());
                    // The direction is INCOMING for EdgeDirection.IN and OUTGOING for any other
                    // value.
                    return TraversalSpec.of(
                            Set.of(c),
                            r,
                            n.getDirection() == EdgeDirection.IN
                                    ? Direction.INCOMING
                                    : Direction.OUTGOING,
                            hasCounts
                                    ? Long.valueOf(n.getCount())
                                    : null
                    );
                });
    }

    /**
     * Builds a predecessor query whose entries map a target node IRI to its connecting IRIs. Each
     * entry becomes a field entry: the node with label, comment and categories, the connecting
     * IRIs as category references, and the relation's weight for that node.
     */
    @Override
    public Stream<FieldDescriptor> findFields(ConceptRef conceptRef, FieldSelector attributeSelector) {
        var manager = backend.getDefaultUserExploration();
        var relation = ExplorationQueries.buildPredecessorQuery(conceptRef, manager ,entityMapper, prefixes, depth);
        var allClasses = ExplorationQueries.combineAdjacency(relation.getHighlightingMaps());
        var labelId = ExplorationQueries.resolveIri(attributeSelector.getLabelProperty(), false, prefixes);
        var commentId = ExplorationQueries.resolveIri(attributeSelector.getCommentProperty(), false, prefixes);


        // At most two IRIs: the resolved label and comment properties, whichever are present.
        var relevantIds = Stream.concat(labelId.stream(), commentId.stream()).collect(Collectors.toSet());

        var entries = relation.getEntries();

        return entries.entrySet()
                .stream()
                .map(entry -> {
                    var targetId = entry.getKey();
                    var connectionIds = entry.getValue();
                    var targetClasses = allClasses.get(targetId).stream().map(entityMapper::getCategory).collect(Collectors.toList());
                    var targetInstance = ExplorationQueries.createNode(manager, targetId, labelId.orElse(null), commentId.orElse(null), targetClasses, relevantIds);

                    return  FieldEntry.create(
                            targetInstance,
                            connectionIds.stream().map(CategoryRef::new),
                                    relation.getWeight(targetId));
                });
    }

    /**
     * Returns the predecessor query's value IRIs as category references, lazily.
     */
    @Override
    public Stream<CategoryId> findValues(ConceptRef conceptRef) {
        return ExplorationQueries.buildPredecessorQuery(conceptRef, backend.getDefaultUserExploration(), entityMapper, prefixes, depth)
                .getValueIris().stream()
                .map(CategoryRef::new);
    }

    /**
     * Unlike findFields, these field entries carry no connection stream. For an initial concept a
     * plain query supplies the nodes and every weight is 0. Otherwise a predecessor query supplies
     * both the nodes and a weight for each node IRI.
     */
    @Override
    public Stream<FieldDescriptor> findFieldsOf(ConceptRef conceptRef, FieldSelector attributeSelector) {

        var manager = backend.getDefaultUserExploration();

        ToLongFunction<String> getWeight;
        Center result;
        if (conceptRef.isInitial()) {
            result = ExplorationQueries.buildQuery(conceptRef, manager, entityMapper, prefixes, depth);
            getWeight = n ->0L;
        } else {
            var relation = ExplorationQueries.buildPredecessorQuery(conceptRef, manager, entityMapper, prefixes, depth);
            getWeight = relation::getWeight;
            result = ExplorationQueries.buildPredecessorQuery(conceptRef, manager, entityMapper, prefixes, depth);
        }

        // From here on both branches are handled alike; only result and getWeight differ.
        var allClasses = ExplorationQueries.combineAdjacency(result.getHighlightingMaps());

        var labelId = ExplorationQueries.resolveIri(attributeSelector.getLabelProperty(), false, prefixes);
        var commentId = ExplorationQueries.resolveIri(attributeSelector.getCommentProperty(), false, prefixes);

        var relevantIds = Stream.concat(labelId.stream(), commentId.stream()).collect(Collectors.toSet());

        var entries = result.getNodeIris();

        return entries.stream()
                .map(targetId -> {
                    var targetClasses = allClasses.get(targetId).stream().map(entityMapper::getCategory).collect(Collectors.toList());
                    var targetInstance = ExplorationQueries.createNode(manager, targetId, labelId.orElse(null), commentId.orElse(null), targetClasses, relevantIds);
                    return FieldEntry.create(
                            targetInstance,
                            null,
                                    getWeight.applyAsLong(targetId)
                    );
                });
    }

    /**
     * Counts with a plain query at depth 1, whatever the configured depth, and returns the
     * result's size.
     */
    @Override
    public long countEntries(QueryRef queryRef) {
        return  ExplorationQueries.buildQuery(queryRef, backend.getDefaultUserExploration(), entityMapper, prefixes, 1).size();
    }
}
