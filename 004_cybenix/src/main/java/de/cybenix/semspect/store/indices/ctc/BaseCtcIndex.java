package de.cybenix.semspect.store.indices.ctc;

import com.esotericsoftware.kryo.io.Input;
import com.google.common.collect.Streams;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.InverseMode;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.relation.Pair2;
import de.cybenix.semspect.store.indices.LongPair;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.util.CollectionFactory;
import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

/**
 * A CtC index describes which classes connect a given domain class with a range class,
 * provided a given direction (inverse or non-inverse).
 **/
public abstract class BaseCtcIndex implements Serializable {

    /**
     * Transient fields are not written on serialization. After reading, they must be restored
     * through attach or load before any query. A null filter keeps every class.
     */
    protected transient Set<Long> nodeFilter;

    @Unmetered
    protected transient RdfClassHierarchy graph;

    protected transient Map<Long, ClassNode> nodeByIndex;

    protected transient Map<Long, ClassNode> nodeByLong;

    @Unmetered
    protected transient RepresentativeIndex lookup;

    @Unmetered
    protected transient CtcConnectionManager store;

    /**
     * This is the only field of this class that survives serialization.
     */
    protected MaterializationMode indexType;

    protected BaseCtcIndex() {
    }

    /**
     * Constructs a new class-to-class index
     *
     * @param graph    the class hierarchy graph for which this index is built
     * @param filter   filter for the nodes that should be held in the index. May be null.
     * @param indexType the materialization mode of this index
     * @param lookup   a lookup structure for string classes
     */
    public BaseCtcIndex(RdfClassHierarchy graph, Set<Long> filter, MaterializationMode indexType, RepresentativeIndex lookup) {
        this.graph = graph;
        this.nodeFilter = filter;
        this.indexType = indexType;
        this.lookup = lookup;

        // init reads graph, so it must run after graph is assigned.
        init();
    }

    public static BaseCtcIndex load(InputStream is, RepresentativeIndex lookup, RdfClassHierarchy graph, CtcConnectionManager store) {
        // Closing the Kryo Input also closes the given stream.
        try (var input = new Input(is)) {
            BaseCtcIndex index = (BaseCtcIndex) KryoConfig.createKryo().readClassAndObject(input);
            index.setGraph(graph);
            index.lookup = lookup;
            // attach restores graph, lookup and store and rebuilds the node caches. Without it,
            // every query on the loaded index would hit null fields.
            index.attach(graph, lookup, store);
            index.init();
            return index;
        }
    }

    /**
     * Caches the graph's node maps. It must rerun whenever graph changes, as setGraph and attach
     * do.
     */
    private void init() {
        this.nodeByIndex = graph.getNodesByAlias();
        this.nodeByLong = graph.getNodesById();
    }

    /**
     * Collects the classes the lookup gives for baseId, limited to the filter when one is set. It
     * always returns a new set, possibly empty.
     */
    protected Set<Long> filteredNeighbours(long baseId) {
        var filteredNeighbours = new UnifiedSet<Long>();
        lookup.iterateClasses(baseId).forEachRemaining(id -> {
            if (nodeFilter == null || nodeFilter.contains(id)) {
                filteredNeighbours.add(id);
            }
        });
        return filteredNeighbours;
    }

    /**
     * Gets the set of indices in the CtC matrix which represent a string class node.
     */
    public abstract Set<Integer> nodeIndexes(long id);

    /**
     * Gets the set of indices in the CtC matrix which represent a string class node.
     */
    public abstract Set<Integer> ownIndexes(long id);

    /**
     * Takes one reference class (node to which other nodes may connect), one refined class (connected node), and a mask,
     * and returns the set of all pairs between the indexed classes of the two given classes fulfilling the mask criterion.
     */
    public abstract Set<LongPair> pairsBetween(long refId, long refinedId, InverseMode mask);

    /**
     * Mapps a set of string nodes to an int set of corresponding matrix indices (rows or columns). Multiple
     * string nodes that may be related to one indexed node are mapped to the same index.
     */
    public Set<Integer> indexesOfNodes(Stream<Long> nodes) {
        // Takes the union over all nodes, so nodes sharing an index add it only once.
        Set<Integer> idList = CollectionFactory.newIntSet();
        nodes.flatMap(c -> nodeIndexes(c).stream()).forEach(idList::add);
        return idList;
    }

    /**
     * Duplicate pairs from the iterator collapse in the set.
     */
    public Set<LongPair> collectPairsBetween(long domainId, long rangeId, InverseMode mask) {
        final Iterator<Pair2> iterator = iteratePairs(domainId, rangeId, mask);
        final Set<LongPair> result = CollectionFactory.newObjectSet();
        Streams.stream(iterator).map(p -> new LongPair(p.getFirst(), p.getSecond())).forEach(result::add);
        return result;
    }

    public abstract Iterator<Pair2> iteratePairs(long domainId, long rangeId, InverseMode mask);

    public abstract Set<Integer> indexesOfNodeObject(ClassNode superC);

    public abstract Set<Integer> relatedIndexes(long value);

    protected RdfClassHierarchy getGraph() {
        return graph;
    }

    public abstract Set<Integer> successors(int index);

    public abstract Set<Integer> predecessors(int index);

    /**
     * Returns the index for a class, e.g. string id
     *
     * @param c class id
     * @return the corresponding index/row/column, -1 if no index has been found
     */
    protected abstract int toIndex(long c);

    /**
     * Pairs are emitted as (from, successor). toIndex may give -1 for an unknown class, and that
     * value is passed to successors unchanged.
     */
    public void forEachSuccessor(long fromClass, Consumer<LongPair> op) {
        final int index = toIndex(fromClass);
        successors(index).forEach(idx -> {
            op.accept(new LongPair(index, idx));
        });
    }

    /**
     * Pairs are emitted as (predecessor, from), so the first element is always the source side, as
     * in forEachSuccessor.
     */
    public void forEachPredecessor(long fromClass, Consumer<LongPair> op) {
        final int index = toIndex(fromClass);
        predecessors(index).forEach(idx -> {
            op.accept(new LongPair(idx, index));
        });
    }

    public void setGraph(RdfClassHierarchy g) {
        this.graph = g;
        init();
    }

    public MaterializationMode getIndexType() {
        return indexType;
    }

    public CtcConnectionManager getStore() {
        return store;
    }

    public void setStore(CtcConnectionManager store) {
        this.store = store;
    }

    /**
     * Sets all three transient references together and refreshes the caches; call this after
     * deserialization.
     */
    public void attach(RdfClassHierarchy graph, RepresentativeIndex lookup, CtcConnectionManager store) {
        this.graph = graph;
        this.lookup = lookup;
        this.store = store;
        init();
    }

    public Stream<Long> successorKeys(ClassNode node) {
        // Copying into an int set drops repeated indexes, and distinct then drops keys reached
        // from more than one index. Each key packs (index, successor).
        return new IntOpenHashSet(indexesOfNodeObject(node)).stream().flatMap(idx -> {
            return successors(idx).stream().map(i -> LongPairs.pack(idx, i));
        }).distinct();
    }

    public Stream<Long> predecessorKeys(ClassNode node) {
        // Keys pack (predecessor, index), matching the orientation of successorKeys.
        return new IntOpenHashSet(indexesOfNodeObject(node)).stream().flatMap(idx -> {
            return predecessors(idx).stream().map(i -> LongPairs.pack(i, idx));
        }).distinct();
    }
}
