package de.cybenix.semspect.store.indices.ctc;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.InverseMode;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.relation.Pair2;
import de.cybenix.semspect.store.indices.LongPair;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.util.CollectionFactory;
import de.cybenix.util.LongPairs;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Answers pair queries directly from the inverse-type map, which holds one entry per class pair.
 */
public class MaterializedCtcIndex extends BaseCtcIndex implements TypeMapReceiver {
    /**
     * Inverse type maps help us to determine if an inclusion (S, O) also allows the inverse inclusion (O, S).
     */
    protected Map<Long, InverseMode> inverseTypes;

    protected MaterializedCtcIndex() {
    }

    /**
     * Constructs a new class-to-class index
     *
     * @param graph  the class hierarchy graph for which this index is built
     * @param filter filter for the nodes that should be held in the index. May be null.
     */
    public MaterializedCtcIndex(RdfClassHierarchy graph, Set<Long> filter, RepresentativeIndex lookup) {
        super(graph, filter, MaterializationMode.MATERIALIZED, lookup);
    }

    /**
     * Gets the set of indices in the CtC matrix which represent a string class node.
     */
    @Override
    public Set<Integer> nodeIndexes(long baseId) {
        Set<Long> filteredNeighbours = filteredNeighbours(baseId);
        if (filteredNeighbours == null) return null;

        // Neighbours are widened to all their descendants, then each class is mapped to its node's
        // first id as a matrix index. Classes sharing a node collapse into one index.
        return expandNodes(filteredNeighbours)
                .stream()
                .map(id -> graph.getNodesById().get(id))
                .map(c -> (int) c.getFirstId())
                .collect(Collectors.toCollection(UnifiedSet::new));
    }

    @Override
    public Set<Integer> ownIndexes(long index) {
        UnifiedSet<Integer> result = new UnifiedSet<>();
        // Expects an id present in the graph. The index is the node's first id narrowed to int.
        result.add((int) graph.getNodesById().get(index).getFirstId());
        return result;
    }

    /**
     * Takes one reference class (node to which other nodes may connect), one refined class (connected node), and a mask,
     * and returns the set of all pairs between the indexed classes of the two given classes fulfilling the mask criterion.
     */
    @Override
    public Set<LongPair> pairsBetween(long domainId, long rangeId, InverseMode mask) {
        // Class ids are turned into node first ids before the pair lookup.
        final long rowIndex = graph.getNodesById().get(domainId).getFirstId();
        final long colIndex = graph.getNodesById().get(rangeId).getFirstId();

        return collectPairsBetween(rowIndex, colIndex, mask);
    }

    @Override
    public Iterator<Pair2> iteratePairs(long domainId, long rangeId, InverseMode mask) {
        // At most two pairs can result: the forward one and the inverse one.
        final Set<Pair2> result = new UnifiedSet<>(2);

        // NON_INVERSE_AND_INVERSE falls through both blocks, and NON_INVERSE_ONLY stops after the
        // forward check. Any other mask gives an empty iterator. setTypes must have run first,
        // since inverseTypes is read here.
        switch (mask) {
            case NON_INVERSE_AND_INVERSE:
            case NON_INVERSE_ONLY:
                long key = LongPairs.pack(domainId, rangeId);
                InverseMode storedMode = inverseTypes.get(key);
                // The forward pair counts only if the stored mode includes the non-inverse
                // direction.
                if (storedMode != null && (storedMode.equals(InverseMode.NON_INVERSE_ONLY) || storedMode.equals(InverseMode.NON_INVERSE_AND_INVERSE))) {
                    result.add(Pair2.of(domainId, rangeId));
                }

                if (mask.equals(InverseMode.NON_INVERSE_ONLY)) break;
            case INVERSE_ONLY:
                // The inverse lookup uses the swapped key (range, domain) and needs a stored mode
                // that includes the inverse direction.
                key = LongPairs.pack(rangeId, domainId);
                storedMode = inverseTypes.get(key);
                if (storedMode != null && (storedMode.equals(InverseMode.INVERSE_ONLY) || storedMode.equals(InverseMode.NON_INVERSE_AND_INVERSE))) {
                    result.add(Pair2.of(rangeId, domainId));
                }
                break;
        }

        return result.iterator();
    }

    @Override
    public Set<Integer> indexesOfNodeObject(ClassNode superC) {
        return Collections.singleton((int) superC.getFirstId());
    }

    @Override
    public Set<Integer> relatedIndexes(long value) {
        return Collections.singleton((int) value);
    }

    @Override
    public Set<Integer> successors(int index) {
        // An unknown index gives an empty set. Otherwise the result is a fresh copy of the store's
        // adjacency, so callers may modify it.
        ClassNode fromNode = nodeByIndex.get((long) index);
        if (fromNode == null) return Collections.emptySet();

        Set<Integer> adjacency = store.getForwardAdjacency(fromNode);
        return adjacency.stream().collect(Collectors.toCollection(CollectionFactory::newObjectSet));
    }

    @Override
    public Set<Integer> predecessors(int index) {
        ClassNode fromNode = nodeByIndex.get((long) index);
        if (fromNode == null) return Collections.emptySet();

        Set<Integer> adjacency = store.getBackwardAdjacency(fromNode);
        return adjacency.stream().collect(Collectors.toCollection(CollectionFactory::newObjectSet));
    }

    @Override
    public int toIndex(long c) {
        ClassNode fromNode;
        // Only the first class from the lookup decides the index. The result is -1 when the lookup
        // gives none.
        Iterator<Long> iterator = lookup.iterateClasses(c);
        if (!iterator.hasNext()) return -1;
        final long firstClass = iterator.next();
        fromNode = nodeByLong.get(firstClass);
        return (int) fromNode.getFirstId();
    }

    private Set<Long> expandNodes(Set<Long> initial) {
        Set<Long> expandedList = new UnifiedSet<>(getGraph().getDescendantIdsOf(initial));

        // The filter is applied after expansion, since descendants of kept classes may themselves
        // lie outside the filter.
        if (nodeFilter != null) {
            expandedList.removeIf(e -> !nodeFilter.contains(e));
        }

        return expandedList;
    }

    @Override
    public void setTypes(Map<Long, InverseMode> typeMap, CtcConnectionManager store) {
        // The map is kept as given, not copied, so later changes to it show in iteratePairs.
        this.inverseTypes = typeMap;
    }
}
