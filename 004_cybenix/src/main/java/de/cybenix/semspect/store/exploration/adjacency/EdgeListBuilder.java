/*
 * Builds an EdgeList from every statement position in the neighbour index, grouped by predicate
 * and ordered by the predicates' sort labels. For each position it resolves the predicate through
 * NodeResolver. The stored direction is derived through BooleanLogic.xorNotEqual from the recorded
 * direction, the inverse flag and the seen flag, and the entry is filed in a TreeMap of sorted int
 * sets. A second pass copies the groups into the EdgeList in map order.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntRBTreeSet;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class EdgeListBuilder {

    private final CompactDictionary dictionary;

    private final Comparator<ValueKey> order;

    private final CtcIndices index;

    private final NeighbourIndex selection;

    private final NodeResolver nodeResolver;

    public EdgeListBuilder(ClassHierarchy classHierarchy, CtcIndices statements, Comparator<? super Comparable<?>> comparator, ExplorationOptions options) {
        index = statements;
        dictionary = statements.getDictionary();
        // Keys compare only by sort label, so two ValueKeys with equal labels share one group, and
        // the key inserted first is the one kept.
        order = Comparator.comparing(ValueKey::getSortLabel, comparator);
        selection = options.getNeighbourIndex();
        nodeResolver = new NodeResolver(classHierarchy, dictionary);
    }

    public EdgeList build() {
        TreeMap<ValueKey, IntRBTreeSet> treeMap = new TreeMap<>(order);
        // distinct keeps a position from being processed twice; a position marked both outgoing
        // and incoming is still filed once per direction.
        selection.allIds().distinct().forEach(id -> {
            long predicateId = index.getPathForPosition(id).getPredicate();
            final ValueKey valueKey = nodeResolver.resolve(predicateId);
            boolean pathInverse = valueKey.getKind() == PropertyDirection.INVERSE;
            if (selection.isOutgoing(id)) {
                boolean out = BooleanLogic.xorNotEqual(true, pathInverse, selection.isSeen(id, EdgeDirection.OUT));
                // The sets hold signed encoded values, so within a group incoming entries (top bit
                // set, negative) sort before outgoing ones, each ordered by position, and repeats
                // collapse.
                treeMap.computeIfAbsent(valueKey, k -> new IntRBTreeSet())
                        .add(EdgeCollection.encode(id, out ? EdgeDirection.OUT : EdgeDirection.IN));
            }
            if (selection.isIncoming(id)) {
                boolean out = BooleanLogic.xorNotEqual(false, pathInverse, selection.isSeen(id, EdgeDirection.IN));
                treeMap.computeIfAbsent(valueKey, k -> new IntRBTreeSet())
                        .add(EdgeCollection.encode(id, out ? EdgeDirection.OUT : EdgeDirection.IN));
            }
        });
        // The exact entry count sizes the EdgeList so it never has to grow.
        int totalEntries = treeMap.values().stream().mapToInt(IntRBTreeSet::size).sum();
        EdgeList data = new EdgeList(totalEntries);
        for (Map.Entry<ValueKey, IntRBTreeSet> group : treeMap.entrySet()) {
            ValueKey edge = group.getKey();
            IntIterator iterator = group.getValue().iterator();
            while (iterator.hasNext()) {
                int value = iterator.nextInt();
                // Decoded back to position and direction because EdgeList.add applies its own
                // flag.
                int index = EdgeCollection.decodeIndex(value);
                boolean out = EdgeCollection.decodeDirection(value).equals(EdgeDirection.OUT);
                data.add(dictionary, edge, index, out);
            }
        }
        return data;
    }

}
