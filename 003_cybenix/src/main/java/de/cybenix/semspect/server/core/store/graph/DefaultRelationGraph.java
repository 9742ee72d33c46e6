/*
 * Holds the relation types of a store and answers lookups, labels and hierarchy queries by passing
 * each call to one of several components handed in at construction. Ids go to the id store,
 * attribute values to the value index, identifier bindings to the entity repository, and labels to
 * the formatter. Three separate closures hold the edges: one written by addRelation, one by
 * addInverseRelation, and one by addEdge. The last also serves every TransitiveClosure method of
 * the interface. forBranch builds a view that scopes only the values and labels, while ids,
 * bindings, edges and marks stay shared with the original.
 */
package de.cybenix.semspect.server.core.store.graph;

import de.cybenix.semspect.server.core.exception.DatabaseElementMissingException;
import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.InitializationException;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopRelation;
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

    /**
     * Maps each relation to a numeric id. The same instance is handed to every branch view, so an
     * id set through one view is seen by all.
     */
    private final IdStore<TopRelation> cache;
    private final ValueIndex<TopRelation> values;
    private final EntityRepository<TopRelation> entities;
    private LabelFormatter<TopRelation> formatter;
    private final TransitiveClosure<TopRelation> superGraph;
    private final TransitiveClosure<TopRelation> subGraph;
    private final TransitiveClosure<TopRelation> equivalenceGraph;

    /**
     * Relations flagged through mark. The set is held by reference and passed unchanged into each
     * branch view, so a mark made in any view shows in all of them.
     */
    private final Set<TopRelation> marked;

    // Lazily computed names of the relations, built from all relations and their descriptions
    private final LazyValue<Map<TopRelation, String>> namesCache =
            Memoizers.lazy(() -> formatter.overlaps(
                    getAll().stream(),
                    this::getDescriptions,
                    (node, node2) -> getEquivalentRelations(node)));

    /**
     * Stores each argument as given, without copying. It is package-private, so outside code goes
     * through the static create methods.
     */
    DefaultRelationGraph(
            final IdStore<TopRelation> cache,
            final ValueIndex<TopRelation> attributes,
            final EntityRepository<TopRelation> bimap,
            final LabelFormatter<TopRelation> formatter,
            final TransitiveClosure<TopRelation> superGraph,
            final TransitiveClosure<TopRelation> subGraph,
            final TransitiveClosure<TopRelation> equivalenceGraph,
            final Set<TopRelation> marked) {
        this.cache = cache;
        this.values = attributes;
        this.entities = bimap;
        this.formatter = formatter;
        this.superGraph = superGraph;
        this.subGraph = subGraph;
        this.equivalenceGraph = equivalenceGraph;
        this.marked = marked;
    }

    /**
     * Wires a graph with default components. It creates three distinct InMemoryClosure instances,
     * so super, inverse and equivalence edges never share one structure. The marked set starts
     * empty, and the formatter is bound to the given scope and string mapper.
     */
    public static DefaultRelationGraph create(
            final MessageSource messages,
            final Text scope,
            final StringMapper stringMapper) {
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
            final IdStore<TopRelation> cache,
            final ValueIndex<TopRelation> attributes,
            final EntityRepository<TopRelation> bimap,
            final LabelFormatter<TopRelation> formatter,
            final TransitiveClosure<TopRelation> superGraph,
            final TransitiveClosure<TopRelation> subGraph,
            final TransitiveClosure<TopRelation> equivalenceGraph,
            final Set<TopRelation> marked) {
        return new DefaultRelationGraph(
                cache, attributes, bimap, formatter, superGraph, subGraph, equivalenceGraph, marked);
    }

    @Override
    public long getId(final TopRelation entity) {
        return cache.getId(entity);
    }

    @Override
    public void setId(final TopRelation entity, final long id) {
        cache.setId(entity, id);
    }

    @Override
    public Set<String> getAttributes(final TopRelation entity) {
        return values.getAttributes(entity);
    }

    @Override
    public <DT> void saveWithScope(final TopRelation entity,
                                   final LabelKey<DT> attribute, final Text scope, final DT value) {
        values.saveWithScope(entity, attribute, scope, value);
    }

    /**
     * Turns the repository's not-found exception into DatabaseElementMissingException carrying the
     * key. Callers therefore see a single exception type for an unknown identifier.
     */
    @Override
    public TopRelation lookupNode(final Identifier key) {
        try {
            return entities.lookupNode(key);
        } catch (DatabaseElementNotFoundException e) {
            throw new DatabaseElementMissingException(key);
        }
    }

    @Override
    public void unregister(final TopRelation relation) {
        entities.unregister(relation);
    }

    @Override
    public void put(final Identifier key, final TopRelation entity) {
        entities.bind(key, entity);
    }

    @Override
    public TopRelation findNode(final Identifier key) {
        return entities.findNode(key);
    }

    @Override
    public Set<TopRelation> getAll() {
        return entities.getAll();
    }

    /**
     * The first call builds the names map from getAll(), each relation's descriptions and its
     * equivalent relations. Relations missing from that map fall back to the formatter's own
     * label. For example, if the map was built while only A and B existed, a relation C added
     * later is labelled by formatter.getLabel(C).
     */
    @Override
    public String getLabel(final TopRelation node) {
        if (namesCache.get().containsKey(node)) {
            return namesCache.get().get(node);
        } else {
            return formatter.getLabel(node);
        }
    }

    @Override
    public Set<String> getDescriptions(final TopRelation equivalentRelation) {
        return formatter.getDescriptions(equivalentRelation);
    }

    @Override
    public String formatKey(final Identifier key) {
        return formatter.formatKey(key);
    }

    @Override
    public <DT> void storeWithScope(final TopRelation entity,
                                    final LabelKey<DT> label, final Text scope,
                                    final DT value) {
        formatter.storeWithScope(entity, label, scope, value);
    }

    /**
     * addRelation stores the pair (relation, superRelation) in superGraph. This method reads
     * allDescendants of that closure, getSubRelations reads its successors, and
     * getInverseSuperRelations reads its allAncestors.
     */
    @Override
    public Set<TopRelation> getSuperRelations(final TopRelation relation) {
        return superGraph.allDescendants(relation);
    }

    @Override
    public Set<TopRelation> getSubRelations(final TopRelation relation) {
        return superGraph.successors(relation);
    }

    /**
     * Reads the closure written by addEdge, not the super or inverse closures.
     */
    @Override
    public Set<TopRelation> getEquivalentRelations(final TopRelation relation) {
        return equivalenceGraph.children(relation);
    }

    @Override
    public void addRelation(final TopRelation relation, final TopRelation superRelation) {
        superGraph.addEdge(relation, superRelation);
    }

    /**
     * Drops the relation from the super and inverse closures only. Its entries in the equivalence
     * closure stay until remove is called.
     */
    @Override
    public void removeRelation(final TopRelation relation) {
        superGraph.remove(relation);
        subGraph.remove(relation);
    }

    @Override
    public Stream<Pair<TopRelation, TopRelation>> getRelationPairs() {
        return superGraph.edges();
    }

    /**
     * Reads the ancestor side of the same closure that addRelation writes to.
     */
    @Override
    public Set<TopRelation> getInverseSuperRelations(TopRelation relation) {
        return superGraph.allAncestors(relation);
    }

    /**
     * getAncestors, getDescendants and getInverseSubRelations all read the closure written by
     * addInverseRelation.
     */
    @Override
    public Set<TopRelation> getAncestors(TopRelation relation) {
        return subGraph.allDescendants(relation);
    }

    @Override
    public Set<TopRelation> getDescendants(TopRelation relation) {
        return subGraph.successors(relation);
    }

    @Override
    public Set<TopRelation> getInverseSubRelations(TopRelation relation) {
        return subGraph.children(relation);
    }

    /**
     * Writes the pair into subGraph, which stays separate from the closure written by addRelation.
     */
    @Override
    public void addInverseRelation(final TopRelation relation, final TopRelation superRelation) {
        subGraph.addEdge(relation, superRelation);
    }

    @Override
    public Stream<Pair<TopRelation, TopRelation>> getInverseRelationPairs() {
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
        final TopRelation relation = ModelFactory.relationOfId(TopRelation.TOP_RELATION);
        unregister(relation);
        // save default labels
        save(relation, Labels.literal("relation.toprelation.label"));
        save(relation, Labels.literal("relation.toprelation.description"));
        // save id
        this.setId(relation, count);
        // A null key is allowed. RelationGraphFactory passes null, so in that case no extra
        // identifier is bound.
        if (key != null) {
            bind(key, relation);
        }
    }

    /**
     * Looks the top relation up by the same fixed identifier that addTopRelation builds it from.
     */
    @Override
    public TopRelation getTopRelation() {
        try {
            return lookupNode(TopRelation.TOP_RELATION);
        } catch (DatabaseElementNotFoundException e) {
            throw new InitializationException("Top relation not found. " +
                    "Make sure you called addTopRelation() during initialization");
        }
    }

    @Override
    public boolean isMarked(final TopRelation relation) {
        return marked.contains(relation);
    }

    @Override
    public void mark(final TopRelation relation) {
        marked.add(relation);
    }

    /**
     * Creates a view in which only the value index and the formatter are scoped to branchName.
     * Every other component is the same instance, so edges, ids, bindings and marks written
     * through the view change this graph as well. The view starts with its own names map, which is
     * built on its first getLabel call.
     */
    @Override
    public DefaultRelationGraph forBranch(final Text branchName) {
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

    /**
     * Has the same effect as put: both call entities.bind with the key and the relation.
     */
    @Override
    public void bind(final Identifier key, final TopRelation entity) {
        entities.bind(key, entity);
    }

    @Override
    public void removeKey(final Identifier key) {
        entities.removeKey(key);
    }

    @Override
    public TopRelation resolveNode(final Identifier key) {
        return entities.resolveNode(key);
    }

    @Override
    public Optional<TopRelation> find(final Identifier key) {
        return entities.find(key);
    }

    @Override
    public IdSet getMetadata(final TopRelation entity) {
        return entities.getMetadata(entity);
    }

    /**
     * This and the following TransitiveClosure methods all pass through to equivalenceGraph. Note
     * that getEquivalentRelations also reads that closure's children.
     */
    @Override
    public Set<TopRelation> descendants(final TopRelation node,
                                         final ClosureFilter<TopRelation> filterRule) {
        return equivalenceGraph.descendants(node, filterRule);
    }

    @Override
    public Set<TopRelation> allDescendants(final TopRelation relation) {
        return equivalenceGraph.allDescendants(relation);
    }

    @Override
    public Set<TopRelation> successors(final TopRelation relation) {
        return equivalenceGraph.successors(relation);
    }

    @Override
    public Set<TopRelation> ancestors(final TopRelation relation, final ClosureFilter<TopRelation> filter) {
        return equivalenceGraph.ancestors(relation, filter);
    }

    @Override
    public Set<TopRelation> allAncestors(final TopRelation relation) {
        return equivalenceGraph.allAncestors(relation);
    }

    @Override
    public Set<TopRelation> parents(final TopRelation node, final ClosureFilter<TopRelation> filter) {
        return equivalenceGraph.parents(node, filter);
    }

    @Override
    public Set<TopRelation> children(final TopRelation node) {
        return equivalenceGraph.children(node);
    }

    /**
     * Writes into the equivalence closure. Once the names map has been built, later edges do not
     * change labels already in it.
     */
    @Override
    public void addEdge(final TopRelation relation, final TopRelation superOrSubNode) {
        equivalenceGraph.addEdge(relation, superOrSubNode);
    }

    @Override
    public void remove(final TopRelation relation) {
        equivalenceGraph.remove(relation);
    }

    @Override
    public Stream<Pair<TopRelation, TopRelation>> edges() {
        return equivalenceGraph.edges();
    }
}
