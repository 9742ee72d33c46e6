package de.cybenix.semspect.server.core.store.graph;

import de.cybenix.semspect.server.core.exception.DatabaseElementMissingException;
import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.InitializationException;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.RelationType;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.LabelKey;
import de.cybenix.semspect.server.core.model.label.Labels;
import de.cybenix.semspect.server.core.store.graph.DefaultIdStore;
import de.cybenix.semspect.server.core.registry.DefaultLabelFormatter;
import de.cybenix.semspect.server.core.registry.DefaultValueIndex;
import de.cybenix.semspect.server.core.registry.EntityRepository;
import de.cybenix.semspect.server.core.store.graph.IdStore;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.MapEntityRepository;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.registry.ValueIndex;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFilter;
import de.cybenix.semspect.server.core.service.registry.closure.InMemoryClosure;
import de.cybenix.semspect.server.core.service.registry.closure.TransitiveClosure;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.memo.LazyValue;
import de.cybenix.utils.memo.Memoizers;
import de.cybenix.utils.pair.Pair;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Default implementation of RelationGraph.
 */
public class DefaultRelationGraph implements RelationGraph {

    private final IdStore<RelationType> cache;
    private final ValueIndex<RelationType> values;
    private final EntityRepository<RelationType> entities;
    private LabelFormatter<RelationType> formatter;
    private final TransitiveClosure<RelationType> superGraph;
    private final TransitiveClosure<RelationType> subGraph;
    private final TransitiveClosure<RelationType> equivalenceGraph;

    private final Set<RelationType> marked;

    // Lazily computed names of the relations, built from all relations and their descriptions
    private final LazyValue<Map<RelationType, String>> namesCache =
            Memoizers.lazy(() -> formatter.overlaps(
                    getAll().stream(),
                    this::getDescriptions,
                    (node, node2) -> getEquivalentRelations(node)));

    /**
     * References are stored as given, so the caller's marked set and closures are shared with this
     * instance.
     */
    DefaultRelationGraph(
            final IdStore<RelationType> cache,
            final ValueIndex<RelationType> attributes,
            final EntityRepository<RelationType> bimap,
            final LabelFormatter<RelationType> formatter,
            final TransitiveClosure<RelationType> superGraph,
            final TransitiveClosure<RelationType> subGraph,
            final TransitiveClosure<RelationType> equivalenceGraph,
            final Set<RelationType> marked) {
        this.cache = cache;
        this.values = attributes;
        this.entities = bimap;
        this.formatter = formatter;
        this.superGraph = superGraph;
        this.subGraph = subGraph;
        this.equivalenceGraph = equivalenceGraph;
        this.marked = marked;
    }

    public static DefaultRelationGraph create(
            final MessageSource messages,
            final Text scope,
            final StringMapper stringMapper) {
        // Builds fresh in-memory stores. Super, inverse and equivalence edges use three separate
        // closures, so edges added to one never show up in another.
        return create(
                DefaultIdStore.create(),
                DefaultValueIndex.create(messages),
                MapEntityRepository.create(),
                DefaultLabelFormatter.createFromSource(messages, scope, stringMapper),
                InMemoryClosure.create(),
                InMemoryClosure.create(),
                InMemoryClosure.create(),
                CollectionUtils.newSet());
    }

    public static DefaultRelationGraph create(
            final IdStore<RelationType> cache,
            final ValueIndex<RelationType> attributes,
            final EntityRepository<RelationType> bimap,
            final LabelFormatter<RelationType> formatter,
            final TransitiveClosure<RelationType> superGraph,
            final TransitiveClosure<RelationType> subGraph,
            final TransitiveClosure<RelationType> equivalenceGraph,
            final Set<RelationType> marked) {
        return new DefaultRelationGraph(
                cache, attributes, bimap, formatter, superGraph, subGraph, equivalenceGraph, marked);
    }

    @Override
    public long getId(final RelationType entity) {
        return cache.getId(entity);
    }

    @Override
    public void setId(final RelationType entity, final long id) {
        cache.setId(entity, id);
    }

    @Override
    public Set<String> getAttributes(final RelationType entity) {
        return values.getAttributes(entity);
    }

    @Override
    public <DT> void saveWithScope(final RelationType entity,
                                   final LabelKey<DT> attribute, final Text scope, final DT value) {
        values.saveWithScope(entity, attribute, scope, value);
    }

    @Override
    public RelationType lookupNode(final Identifier key) {
        // A not-found lookup is rethrown as DatabaseElementMissingException carrying the key, so
        // callers never see DatabaseElementNotFoundException from this method.
        try {
            return entities.lookupNode(key);
        } catch (DatabaseElementNotFoundException e) {
            throw new DatabaseElementMissingException(key);
        }
    }

    @Override
    public void unregister(final RelationType relation) {
        entities.unregister(relation);
    }

    @Override
    public void put(final Identifier key, final RelationType entity) {
        // Same effect as bind; both write to the entity repository.
        entities.bind(key, entity);
    }

    @Override
    public RelationType findNode(final Identifier key) {
        return entities.findNode(key);
    }

    @Override
    public Set<RelationType> getAll() {
        return entities.getAll();
    }

    @Override
    public String getLabel(final RelationType node) {
        // The first call builds names for every relation registered at that moment, and the map is
        // then kept. Relations registered later are missing from it and fall back to the
        // formatter's label.
        if (namesCache.get().containsKey(node)) {
            return namesCache.get().get(node);
        } else {
            return formatter.getLabel(node);
        }
    }

    @Override
    public Set<String> getDescriptions(final RelationType equivalentRelation) {
        return formatter.getDescriptions(equivalentRelation);
    }

    @Override
    public String formatKey(final Identifier key) {
        return formatter.formatKey(key);
    }

    @Override
    public <DT> void storeWithScope(final RelationType entity,
                                    final LabelKey<DT> label, final Text scope,
                                    final DT value) {
        formatter.storeWithScope(entity, label, scope, value);
    }

    @Override
    public Set<RelationType> getSuperRelations(final RelationType relation) {
        return superGraph.allDescendants(relation);
    }

    @Override
    public Set<RelationType> getSubRelations(final RelationType relation) {
        return superGraph.successors(relation);
    }

    @Override
    public Set<RelationType> getEquivalentRelations(final RelationType relation) {
        return superGraph.children(relation);
    }

    @Override
    public void addRelation(final RelationType relation, final RelationType superRelation) {
        superGraph.addEdge(relation, superRelation);
    }

    @Override
    public void removeRelation(final RelationType relation) {
        // Removes the relation from the super and inverse closures only; the equivalence closure
        // is changed only through remove().
        superGraph.remove(relation);
        subGraph.remove(relation);
    }

    @Override
    public Stream<Pair<RelationType, RelationType>> getRelationPairs() {
        // Streams the super-relation edges; the inverse and equivalence edges have their own
        // streams.
        return superGraph.edges();
    }

    @Override
    public Set<RelationType> getInverseSuperRelations(RelationType relation) {
        return superGraph.allAncestors(relation);
    }

    @Override
    public Set<RelationType> getAncestors(RelationType relation) {
        return subGraph.allDescendants(relation);
    }

    @Override
    public Set<RelationType> getDescendants(RelationType relation) {
        return subGraph.successors(relation);
    }

    @Override
    public Set<RelationType> getInverseSubRelations(RelationType relation) {
        return subGraph.children(relation);
    }

    @Override
    public void addInverseRelation(final RelationType relation, final RelationType superRelation) {
        subGraph.addEdge(relation, superRelation);
    }

    @Override
    public Stream<Pair<RelationType, RelationType>> getInverseRelationPairs() {
        return subGraph.edges();
    }

    /**
     * Add the top relation along with its default labels.
     *
     * @param count Relation count.
     * @param key   Identifier to bind (optional).
     */
    @Override
    public void addTopRelation(final long count, final Identifier key) {
        // Generate and store relation
        final RelationType relation = ModelFactory.relationOfId(RelationType.TOP_RELATION);
        // Clears any existing registration of the top relation before its labels and id are
        // written again.
        unregister(relation);
        // save default labels
        save(relation, Labels.literal("relation.toprelation.label"));
        save(relation, Labels.literal("relation.toprelation.description"));
        // save id
        this.setId(relation, count);
        // With a null key no identifier is bound; the factory always passes null here.
        if (key != null) {
            bind(key, relation);
        }
    }

    @Override
    public RelationType getTopRelation() {
        try {
            // Looks the relation up by the fixed top-relation identifier, not by the optional key
            // given to addTopRelation.
            return lookupNode(RelationType.TOP_RELATION);
        } catch (DatabaseElementNotFoundException e) {
            throw new InitializationException("Top relation not found. " +
                    "Make sure you called addTopRelation() during initialization");
        }
    }

    @Override
    public boolean isMarked(final RelationType relation) {
        // The marked set is shared by every branch view made from this graph, so a mark set in one
        // branch is visible in all.
        return marked.contains(relation);
    }

    @Override
    public void mark(final RelationType relation) {
        marked.add(relation);
    }

    @Override
    public DefaultRelationGraph forBranch(final Text branchName) {
        // Only the value index and the label formatter are scoped to the branch. The id store,
        // entity repository, all three closures and the marked set are the same objects as in this
        // graph, so changes through a branch view affect every view. Each view builds its own name
        // cache with its scoped formatter.
        return new DefaultRelationGraph(
                cache,
                values.withContext(branchName),
                entities,
                formatter.withScope(branchName),
                superGraph,
                subGraph,
                equivalenceGraph,
                marked);
    }

    @Override
    public void bind(final Identifier key, final RelationType entity) {
        entities.bind(key, entity);
    }

    @Override
    public void removeKey(final Identifier key) {
        entities.removeKey(key);
    }

    @Override
    public RelationType resolveNode(final Identifier key) {
        return entities.resolveNode(key);
    }

    @Override
    public Optional<RelationType> find(final Identifier key) {
        return entities.find(key);
    }

    @Override
    public IdSet getMetadata(final RelationType entity) {
        return entities.getMetadata(entity);
    }

    /**
     * All TransitiveClosure operations of this graph go to the equivalence closure, not to the
     * super or inverse closure.
     */
    @Override
    public Set<RelationType> descendants(final RelationType node,
                                         final ClosureFilter<RelationType> filterRule) {
        return equivalenceGraph.descendants(node, filterRule);
    }

    @Override
    public Set<RelationType> allDescendants(final RelationType relation) {
        return equivalenceGraph.allDescendants(relation);
    }

    @Override
    public Set<RelationType> successors(final RelationType relation) {
        return equivalenceGraph.successors(relation);
    }

    @Override
    public Set<RelationType> ancestors(final RelationType relation, final ClosureFilter<RelationType> filter) {
        return equivalenceGraph.ancestors(relation, filter);
    }

    @Override
    public Set<RelationType> allAncestors(final RelationType relation) {
        return equivalenceGraph.allAncestors(relation);
    }

    @Override
    public Set<RelationType> parents(final RelationType node, final ClosureFilter<RelationType> filter) {
        return equivalenceGraph.parents(node, filter);
    }

    @Override
    public Set<RelationType> children(final RelationType node) {
        return equivalenceGraph.children(node);
    }

    @Override
    public void addEdge(final RelationType relation, final RelationType superOrSubNode) {
        // Adds an equivalence edge; super edges are added with addRelation and inverse edges with
        // addInverseRelation.
        equivalenceGraph.addEdge(relation, superOrSubNode);
    }

    @Override
    public void remove(final RelationType relation) {
        equivalenceGraph.remove(relation);
    }

    @Override
    public Stream<Pair<RelationType, RelationType>> edges() {
        return equivalenceGraph.edges();
    }
}
