/*
 * Turns a class-hierarchy node into one iterator of index ids covering the node and its
 * descendants, and counts distinct values from such an iterator. nodeIterator picks a cursor kind
 * for each node from the filter and sparse arguments and merges several cursors by their low 32
 * bits. countDistinct compares the same low 32 bits, so the two agree on when two values are
 * equal.
 */
package de.cybenix.semspect.store.indices;

import com.google.common.collect.Iterators;

import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.query.Index;
import de.cybenix.query.cursor.FilteredCursor;
import de.cybenix.query.cursor.IdCursor;
import de.cybenix.query.cursor.SetFilterIterator;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Iterator access methods for an index.
 */
public interface IndexIterators extends Index {

    /**
     * Counts runs of equal low-32-bit values, so the result is a distinct count just when equal
     * values arrive next to each other; an empty iterator gives 0.
     */
    static long countDistinct(Iterator<Long> iterator) {
        long count = 0;
        // Masked values lie in 0..2^32-1, so the start value -1 never matches and the first value
        // is always counted; 0x100000005 and 0x200000005 both mask to 5 and count once when
        // adjacent.
        long lastValue = -1;
        while (iterator.hasNext()) {
            long value = iterator.next() & 0xffffffffL;

            if (lastValue != value) {
                count++;
            }

            lastValue = value;
        }
        return count;
    }

    default Iterator<Long> nodeIterator(@Nullable Set<Long> filter,
                                        @Nullable Boolean sparse,
                                        ClassHierarchy ch,
                                        long nodeId) {
        final long lowBits = 0xffffffffL;

        final Set<Long> total = ch.getRelatedNodesById(nodeId, ClassHierarchyMode.GIVEN_AND_DESCENDANT_NODES, InverseMode.NON_INVERSE);
        // With a single related node, the cursor is built on nodeId directly, without the contains
        // check used in the multi-node branches below.
        if (total.size() == 1) {
            if (filter == null) {
                return new IdCursor(this, nodeId);
            } else if (sparse != null && sparse) {
                return new FilteredCursor(this, filter, nodeId);
            }
            return new SetFilterIterator(new IdCursor(this, nodeId), filter);
        }

        final List<Iterator<Long>> iterators;

        if (filter == null) {
            // Related nodes for which contains is false get no iterator.
            iterators = total.stream().filter(this::contains).map((id) -> (Iterator<Long>) new IdCursor(this, id)).collect(Collectors.toList());
        } else if (sparse != null && sparse) {
            iterators = total.stream().filter(this::contains).map((id) -> (Iterator<Long>) new FilteredCursor(this, filter, id)).collect(Collectors.toList());
        } else {
            iterators = total.stream().filter(this::contains).map((id) -> (Iterator<Long>) new SetFilterIterator(new IdCursor(this, id), filter)).collect(Collectors.toList());
        }

        if (iterators.size() == 1) {
            return iterators.iterator().next();
        }

        // Guava's mergeSorted expects each input ordered by the same low-32-bit key; an empty list
        // yields an empty iterator.
        return Iterators.mergeSorted(iterators, Comparator.comparingLong(o -> o & lowBits));
    }
}
