/*
 * Static helpers that turn a property node of the hierarchy into predicate scans over the triple
 * store, and into predicate id sets. iteratorsFor asks the hierarchy for the related predicates in
 * each direction and keeps only ids inside the dictionary's predicate section. It wraps one store
 * scan per predicate in a ConstantValueIterator together with the node's id; the inverse direction
 * also goes through CopyingIterator and reads the opposite scan. There are two overloads, one for
 * TripleOrder and one for SortOrder. predicateSet turns related predicate ids into local ids, and
 * expandValues spreads per-node values onto related nodes.
 */
package de.cybenix.classhierarchy;

import com.google.common.collect.Range;

import de.cybenix.build.TripleStore;
import de.cybenix.query.iterator.ConstantValueIterator;
import de.cybenix.query.iterator.CopyingIterator;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.rdf.ColumnType;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import de.cybenix.utils.function.LongLongBiConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class HierarchyQueries {
    /**
     * Returns the non-inverse iterators first, then the inverse ones. A node with no related
     * predicates inside the predicate section gives an empty list.
     */
    public static List<Iterator<? extends IdTriple>> iteratorsFor(TripleStore store, ClassHierarchy propertyHierarchy,
                                                                  TripleOrder order, PropertyNode node,
                                                                  PropertyHierarchyMode propQueryMode) {
        List<Iterator<? extends IdTriple>> iterators = collectIterators(store, propertyHierarchy, order, node, propQueryMode, true);
        iterators.addAll(collectIterators(store, propertyHierarchy, order, node, propQueryMode, false));
        return iterators;
    }

    /**
     * Same result for a SortOrder, as sized iterators. On the non-inverse side only PSO selects
     * predicateScan; every other order uses posPredicateScan.
     */
    public static List<SizedTripleIterator<OrderedQuad>> iteratorsFor(TripleStore store, ClassHierarchy propertyHierarchy,
                                                                      SortOrder order, PropertyNode node,
                                                                      PropertyHierarchyMode propQueryMode) {
        List<SizedTripleIterator<OrderedQuad>> iterators = collectIterators(store, propertyHierarchy, order, node, propQueryMode, true);
        iterators.addAll(collectIterators(store, propertyHierarchy, order, node, propQueryMode, false));
        return iterators;
    }


    /**
     * One direction of iteratorsFor: inverse selects InverseMode.INVERSE for the hierarchy lookup
     * and the swapped scans below.
     */
    private static List<Iterator<? extends IdTriple>> collectIterators(TripleStore store, ClassHierarchy propertyHierarchy,
                                                                       TripleOrder order, PropertyNode node,
                                                                       PropertyHierarchyMode propQueryMode,
                                                                       boolean inverse) {
        List<Iterator<? extends IdTriple>> iterators = new ArrayList<>();
        Set<Long> selection = new UnifiedSet<>();
        Range<Long> range = store.getDictionary2().getSectionRange(ColumnType.PREDICATE);
        selection.addAll(propertyHierarchy.getRelatedPredicates(node, propQueryMode, inverse ? InverseMode.INVERSE : InverseMode.NON_INVERSE));
        // Related ids outside the predicate section get no iterator. The filtered set comes from
        // Collectors.toSet, so iterators within one direction come in no fixed order.
        Set<Long> localPredicates = selection.stream().filter(range::contains).collect(Collectors.toSet());
        if (!inverse) {
            for (long localpred : localPredicates) {
                // PSO reads predicateScan and every other order reads posPredicateScan; the
                // inverse branch below swaps the two.
                if (order.equals(TripleOrder.PSO)) {
                    iterators.add(new ConstantValueIterator(store.predicateScan(localpred), node.getId(), OrderedQuad::new));
                } else {
                    iterators.add(new ConstantValueIterator(store.posPredicateScan(localpred), node.getId(), OrderedQuad::new));
                }
            }
        } else {
            // Inverse predicates are copied through CopyingIterator, which swaps subject and
            // object, so PSO reads posPredicateScan and every other order reads predicateScan.
            for (long localpred : localPredicates) {
                CopyingIterator<OrderedQuad> queryIterator;
                if (order.equals(TripleOrder.PSO)) {
                    queryIterator = new CopyingIterator<OrderedQuad>(store.posPredicateScan(localpred), OrderedQuad::new);
                } else {
                    queryIterator = new CopyingIterator<OrderedQuad>(store.predicateScan(localpred), OrderedQuad::new);
                }
                iterators.add(new ConstantValueIterator(queryIterator, node.getId(), OrderedQuad::new));
            }
        }
        return iterators;
    }

    /**
     * Mirrors the TripleOrder version step for step, comparing against SortOrder and returning
     * sized iterators. A change to one needs the same change in the other to keep both query paths
     * alike.
     */
    private static List<SizedTripleIterator<OrderedQuad>> collectIterators(TripleStore store, ClassHierarchy propertyHierarchy,
                                                                           SortOrder order, PropertyNode node,
                                                                           PropertyHierarchyMode propQueryMode,
                                                                           boolean inverse) {
        List<SizedTripleIterator<OrderedQuad>> iterators = new ArrayList<>();
        Set<Long> selection = new UnifiedSet<>();
        Range<Long> range = store.getDictionary2().getSectionRange(ColumnType.PREDICATE);
        selection.addAll(propertyHierarchy.getRelatedPredicates(node, propQueryMode, inverse ? InverseMode.INVERSE : InverseMode.NON_INVERSE));
        Set<Long> localPredicates = selection.stream().filter(range::contains).collect(Collectors.toSet());
        if (!inverse) {
            for (long localpred : localPredicates) {
                if (order.equals(SortOrder.PSO)) {
                    iterators.add(new ConstantValueIterator(store.predicateScan(localpred), node.getId(), OrderedQuad::new));
                } else {
                    iterators.add(new ConstantValueIterator(store.posPredicateScan(localpred), node.getId(), OrderedQuad::new));
                }
            }
        } else {
            for (long localpred : localPredicates) {
                CopyingIterator<OrderedQuad> queryIterator;
                if (order.equals(SortOrder.PSO)) {
                    queryIterator = new CopyingIterator<>(store.posPredicateScan(localpred), OrderedQuad::new);
                } else {
                    queryIterator = new CopyingIterator<>(store.predicateScan(localpred), OrderedQuad::new);
                }
                iterators.add(new ConstantValueIterator(queryIterator, node.getId(), OrderedQuad::new));
            }
        }
        return iterators;
    }

    /**
     * Resolves property through getAllNodeMap and collects its non-inverse related predicates,
     * keeping only those inside the predicate section. Each kept id is replaced by its local id
     * when toLocalId returns a positive value, and is kept as is otherwise. If toLocalId(42) gives
     * 7, the set holds 7; if it gives 0, the set holds 42.
     */
    public static Set<Long> predicateSet(long property, CompactDictionary dict, ClassHierarchy propertyHierarchy, PropertyHierarchyMode propQueryMode) {
        Set<Long> predicateIds = propertyHierarchy.getRelatedPredicates(propertyHierarchy.getAllNodeMap().get(property), propQueryMode, InverseMode.NON_INVERSE);
        UnifiedSet<Long> localIds = new UnifiedSet<>();
        predicateIds.forEach((x) -> {
            if (dict.getSectionRange(ColumnType.PREDICATE).contains(x)) {
                long localid = dict.toLocalId(x);
                if (localid > 0) {
                    localIds.add(localid);
                } else {
                    localIds.add((long) x);
                }
            }
        });
        return localIds;
    }

    /**
     * For each (id, value) entry, adds value to every id that getRelatedNodesById returns for that
     * id with GIVEN_AND_ANCESTOR_NODES and INVERSE_AND_NON_INVERSE. addTo sums from the map's
     * default of zero, so values add up where related sets overlap: entries {5→2, 6→3} whose sets
     * both contain 1 leave 1→5.
     */
    public static Long2LongOpenHashMap expandValues(ClassHierarchy propertyHierarchy, Long2LongOpenHashMap originalValues) {
        // Presized to the hierarchy's node-map size; this affects only the initial capacity.
        Long2LongOpenHashMap resultMap = new Long2LongOpenHashMap(propertyHierarchy.getAllNodeMap().size());
        originalValues.forEach((LongLongBiConsumer) (k, v) -> {
            Set<Long> result = propertyHierarchy.getRelatedNodesById(k, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.INVERSE_AND_NON_INVERSE);
            for (long l : result) {
                resultMap.addTo(l, v);
            }
        });
        return resultMap;
    }
}
