/*
 * Class-to-class index kept between representatives: the lookup maps each class id to one
 * representative, and connections are recorded between them. After construction, setTypes must run
 * before the adjacency queries, because it fills the successor and predecessor sets and the
 * forward and inverse pair lists from a map of packed class pairs to InverseMode. successors,
 * predecessors and iteratePairs then only read those structures. iteratePairs looks up both lists
 * under the same (domain, range) key because setTypes already files inverse connections under the
 * swapped key.
 */
package de.cybenix.semspect.store.indices.ctc;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.InverseMode;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.relation.Pair2;
import de.cybenix.relation.PairRelation;
import de.cybenix.semspect.store.indices.LongPair;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.iterators.IteratorChain;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class UniqueRepresentativeIndex extends BaseCtcIndex implements TypeMapReceiver {
    /**
     * Keyed by a packed (from, to) pair of type members. Each value holds the type-map pairs that
     * produced a forward connection between those members.
     */
    protected Long2ObjectOpenHashMap<PairRelation> forwardLists;
    /**
     * Uses the same keying, but entries are filed under the swapped (to, from) key for connections
     * that hold in the inverse direction.
     */
    protected Long2ObjectOpenHashMap<PairRelation> inverseLists;
    /**
     * Both adjacency maps stay null until setTypes runs, so successors and predecessors need
     * setTypes first.
     */
    private Map<Integer, IntOpenHashSet> successorSets;
    private Map<Integer, IntOpenHashSet> predecessorSets;

    protected UniqueRepresentativeIndex() {
    }

    /**
     * Constructs a new class-to-class index
     *
     * @param graph  the class hierarchy graph for which this index is built
     * @param filter filter for the nodes that should be held in the index. May be null.
     */
    public UniqueRepresentativeIndex(RdfClassHierarchy graph, Set<Long> filter, RepresentativeIndex lookup) {
        super(graph, filter, MaterializationMode.UNIQUE_REPRESENTATIVES, lookup);

        // Only the pair lists are created here; the adjacency maps are built by setTypes.
        this.forwardLists = new Long2ObjectOpenHashMap<>();
        this.inverseLists = new Long2ObjectOpenHashMap<>();
    }

    /**
     * Gets the set of indices in the CtC matrix which represent a string class node.
     */
    @Override
    public Set<Integer> nodeIndexes(long baseId) {
        long unifiedRepresentative = lookup.getRepresentative(baseId);
        // A missing representative yields null rather than an empty set. Math.toIntExact throws if
        // the representative exceeds the int range.
        if (unifiedRepresentative == -1L) return null;

        return Collections.singleton(Math.toIntExact(unifiedRepresentative));
    }

    @Override
    public Set<Integer> ownIndexes(long index) {
        ClassNode refClass = graph.getNodesById().get(index);
        // Unknown ids give an empty set. A known id expands through its node's first id to every
        // class id of that representative.
        if (refClass == null) return Collections.emptySet();
        return indexesOfNodeObject(refClass);
    }

    /**
     * Takes one reference class (node to which other nodes may connect), one refined class (connected node), and a mask,
     * and returns the set of all pairs between the indexed classes of the two given classes fulfilling the mask criterion.
     */
    @Override
    public Set<LongPair> pairsBetween(long domainId, long rangeId, InverseMode mask) {
        // Both ids must be present in getNodesById, otherwise getFirstId is called on null. The
        // nodes' first ids become the row and column keys.
        final long rowIndex = graph.getNodesById().get(domainId).getFirstId();
        final long colIndex = graph.getNodesById().get(rangeId).getFirstId();

        return collectPairsBetween(rowIndex, colIndex, mask);
    }

    @Override
    public Iterator<Pair2> iteratePairs(long domainId, long rangeId, InverseMode mask) {
        final LongPair pairIndex = new LongPair(domainId, rangeId);

        IteratorChain<Pair2> chain = new IteratorChain<>();

        // The cases fall through. NON_INVERSE_AND_INVERSE chains the forward list and then the
        // inverse list, NON_INVERSE_ONLY stops after the forward list, and INVERSE_ONLY reads only
        // the inverse list. A missing list adds nothing, so the chain may be empty.
        switch (mask) {
            case NON_INVERSE_AND_INVERSE:
            case NON_INVERSE_ONLY:
                final long key = LongPair.pack(pairIndex);
                PairRelation forwardList = forwardLists.get(key);

                if (forwardList != null) chain.addIterator(forwardList.iterator());
                if (mask.equals(InverseMode.NON_INVERSE_ONLY)) break;

            case INVERSE_ONLY:
                // Uses the unswapped (domain, range) key, since setTypes stored inverse entries
                // under (to, from).
                final PairRelation inverseList = inverseLists.get(LongPair.pack(pairIndex));
                if (inverseList != null) chain.addIterator(inverseList.iterator());
                break;
        }

        return chain;
    }

    @Override
    public Set<Integer> indexesOfNodeObject(ClassNode superC) {
        return relatedIndexes(superC.getFirstId());
    }

    @Override
    public Set<Integer> relatedIndexes(long value) {
        return lookup.getClassIdsOfRepresentative(value);
    }

    @Override
    public Set<Integer> successors(int index) {
        // Returns the stored set itself, not a copy, so a caller that modifies it changes the
        // index.
        IntOpenHashSet successors = successorSets.get(index);
        if (successors == null) return Collections.emptySet();
        return successors;
    }

    @Override
    public Set<Integer> predecessors(int index) {
        IntOpenHashSet predecessors = predecessorSets.get(index);
        if (predecessors == null) return Collections.emptySet();
        return predecessors;
    }

    @Override
    public int toIndex(long c) {
        // A representative of -1 casts to -1, which is the not-found value of the base contract.
        return (int) lookup.getRepresentative(c);
    }

    @Override
    public void setGraph(RdfClassHierarchy g) {
        super.setGraph(g);
    }

    @Override
    public void setTypes(Map<Long, InverseMode> typeMap, CtcConnectionManager store) {
        // query connection endpoints
        successorSets = new HashMap<>((int) lookup.getMaxClassId());
        predecessorSets = new HashMap<>((int) lookup.getMaxClassId());
        for (Map.Entry<Long, InverseMode> entry : typeMap.entrySet()) {
            LongPair pair = LongPair.ofPacked(entry.getKey());
            InverseMode mask = entry.getValue();

            long superIndex = pair.getFirst();
            long subIndex = pair.getSecond();

            // NON_INVERSE modes add a first→second edge, INVERSE modes add second→first, and
            // NON_INVERSE_AND_INVERSE adds both. For example, key (4, 7) with
            // NON_INVERSE_AND_INVERSE gives successors 4→{7} and 7→{4}, and the same predecessors.
            switch (mask) {
                case NON_INVERSE_AND_INVERSE:
                case NON_INVERSE_ONLY:
                    successorSets.computeIfAbsent((int) superIndex, c -> new IntOpenHashSet()).add((int) subIndex);
                    predecessorSets.computeIfAbsent((int) subIndex, c -> new IntOpenHashSet()).add((int) superIndex);
                    break;
            }

            switch (mask) {
                case NON_INVERSE_AND_INVERSE:
                case INVERSE_ONLY:
                    successorSets.computeIfAbsent((int) subIndex, c -> new IntOpenHashSet()).add((int) superIndex);
                    predecessorSets.computeIfAbsent((int) superIndex, c -> new IntOpenHashSet()).add((int) subIndex);
                    break;
            }
        }

        // query combinations of representatives

        long maxClassId = 0;
        // Finds the largest id in either half of any key. For example, keys (3, 9) and (12, 5)
        // give 12, and an empty map leaves 0. Every PairRelation below is created with this bound.
        for (Long id : typeMap.keySet()) {
            long t = Math.max(LongPairs.high32(id), maxClassId);
            maxClassId = Math.max(LongPairs.low32(id), t);
        }
        final long maxId = maxClassId;

        for (Map.Entry<Long, InverseMode> entry : typeMap.entrySet()) {
            LongPair pair = LongPair.ofPacked(entry.getKey());
            InverseMode mask = entry.getValue();

            var superC = new UnifiedSet<Long>();
            lookup.getTypeMembers(pair.getFirst()).forEachRemaining(superC::add);
            // A pair whose first or second type has no members adds nothing to either list.
            if (superC.isEmpty()) continue;

            var subC = new UnifiedSet<Long>();
            lookup.getTypeMembers(pair.getSecond()).forEachRemaining(subC::add);
            if (subC.isEmpty()) continue;

            // Every member combination gets an entry. For example, pair (4, 7) with members {10,
            // 11} and {20} under NON_INVERSE_AND_INVERSE files (4, 7) in forwardLists at (10, 20)
            // and (11, 20), and in inverseLists at (20, 10) and (20, 11).
            for (Long superId : superC) {
                long fromIndex = superId;
                for (Long subId : subC) {
                    long toIndex = subId;

                    switch (mask) {
                        case NON_INVERSE_AND_INVERSE:
                        case NON_INVERSE_ONLY:
                            // forward connection, stored under the key (from, to)
                            final long key = LongPairs.pack(fromIndex, toIndex);
                            forwardLists.computeIfAbsent(key, (x) -> new PairRelation(maxId))
                                    .addPair(pair.getFirst(), pair.getSecond());

                            // NON_INVERSE_ONLY stops here, while NON_INVERSE_AND_INVERSE falls
                            // through to add the inverse entry as well.
                            if (!mask.equals(InverseMode.NON_INVERSE_AND_INVERSE)) break;
                        case INVERSE_ONLY:
                            // inverse connection, stored under the swapped key (to, from)
                            final long invKey = LongPairs.pack(toIndex, fromIndex);
                            // The stored pair is the type-map pair as given, even though the key
                            // is swapped.
                            inverseLists.computeIfAbsent(invKey, (x) -> new PairRelation(maxId))
                                    .addPair(pair.getFirst(), pair.getSecond());
                            break;
                    }
                }
            }
        }

        // Sealing runs only after every pair has been added to every list.
        forwardLists.values().forEach(PairRelation::seal);
        inverseLists.values().forEach(PairRelation::seal);
    }

    private boolean containsEdge(long srcClass, long targetClass) {
        long unifiedSource = lookup.getRepresentative(srcClass);
        Set<Integer> targetMembers = lookup.getClassIdsOfRepresentative(targetClass);
        return targetMembers.contains((int) unifiedSource);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Long2ObjectOpenHashMap<PairRelation> getForwardLists() {
        return forwardLists;
    }

    public RepresentativeIndex getLookup() {
        return lookup;
    }
}
