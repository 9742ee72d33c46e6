/*
 * Counts index entries per key and extracts ids whose packed partner matches a filter.
 * collectCounts picks one of three per-key counters, depending on whether a filter is given and
 * whether it is sparse. It then adds hierarchy nodes reached through expandNodes that got no
 * entry, counting each through nodeIterator and countDistinct. filterPos and filterPso walk the
 * whole index cursor, split each 64-bit id into halves, and require the matching TripleOrder. Row
 * and column counts are left to implementing classes.
 */
package de.cybenix.semspect.store.indices;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.Cursor;
import de.cybenix.bitvector.IndexedSequence;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.query.cursor.IdCursor;
import de.cybenix.core.index.triples.TripleOrder;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Counting and filtering queries on a BT index.
 */
public interface IndexQueries extends IndexIterators {

    /**
     * Returns a mutable list with one entry per counted key. sparse is read only when filter is
     * non-null.
     */
    default List<KeyCount> collectCounts(@Nullable Set<Long> filter,
                                         boolean sparse,
                                         ClassHierarchy ch) {
        // Holds each listed id plus its ancestors; expandNodes builds a new set on each call, so
        // removing from it below leaves no shared state.
        final Set<Long> accessed = expandNodes(ch);
        final List<KeyCount> result;

        if (filter == null) {
            result = allCounts();
        } else if (sparse) {
            result = sparseCounts(filter);
        } else {
            result = denseCounts(filter);
        }

        // Count the expanded nodes that have no entry yet
        result.forEach((keyCount -> accessed.remove(keyCount.getKey())));
        // Runs after the removals, so a key already counted by the chosen counter is not counted
        // again; an ancestor missing from the id list is counted here from its own cursors.
        for (long node : accessed) {
            KeyCount keyCount = countFor(filter, sparse, ch, node);
            // Zero counts are dropped, as in the sparse and dense counters.
            if (keyCount.getCount() > 0) {
                result.add(keyCount);
            }
        }

        return result;
    }

    /**
     * For each key, counts the first-level steps in which at least one child value is in the
     * filter. After a hit the child cursor is sent to its end, so a step counts once. Both cursors
     * are created once and advance across all keys in id-list order.
     */
    private List<KeyCount> sparseCounts(@Nonnull Set<Long> filter) {
        final List<KeyCount> result = new ArrayList<>();

        final Cursor firstCursor = this.bitCursor().cursor();
        final Cursor childCursor = this.blockCursor().cursor();
        final CompactIntSequence idSeq = this.idList();

        long pointer = 0;

        while (pointer < idSeq.getSize()) {
            final long key = idSeq.get(pointer);
            long scoreCount = 0;

            do {
                firstCursor.nextLong();
                do {
                    long value = childCursor.nextLong();
                    if (filter.contains(value)) {
                        childCursor.skipToEnd();
                        scoreCount++;
                        break;
                    }
                } while (!childCursor.isExhausted() && childCursor.hasNext());
            } while (!firstCursor.isExhausted() && firstCursor.hasNext());

            if (scoreCount > 0) {
                result.add(new KeyCount(key, scoreCount));
            }
            pointer++;
        }

        return result;
    }

    /**
     * For each key, counts the values that firstCursor yields before it reports exhaustion and
     * that are in the filter. The cursor is shared across keys in id-list order.
     */
    private List<KeyCount> denseCounts(@Nonnull Set<Long> filter) {
        final List<KeyCount> result = new ArrayList<>();
        final Cursor firstCursor = this.bitCursor().cursor();
        final CompactIntSequence idSeq = this.idList();

        for (int i = 0; i < idSeq.getSize(); i++) {
            long key = idSeq.get(i);
            long scoreCount = 0;
            do {
                long value = firstCursor.next();
                if (filter.contains(value)) {
                    scoreCount++;
                }
            } while (!firstCursor.isExhausted());

            // Keys with no match get no entry here; collectCounts may still add one through
            // countFor.
            if (scoreCount > 0) {
                result.add(new KeyCount(key, scoreCount));
            }
        }
        return result;
    }

    /**
     * Counts distinct low-32-bit values across the node and its descendants, with the same filter
     * choice as collectCounts.
     */
    private KeyCount countFor(@Nullable Set<Long> filter,
                              boolean sparse,
                              ClassHierarchy ch,
                              long accessed) {
        final Iterator<Long> iterator = this.nodeIterator(filter, sparse, ch, accessed);
        return new KeyCount(accessed, IndexIterators.countDistinct(iterator));
    }

    /**
     * Each key's count spans from offset to the position nextOne returns, inclusive: with offset 0
     * and a return of 2, the count is 3 and the next key starts at 3.
     */
    private List<KeyCount> allCounts() {
        final List<KeyCount> result = new ArrayList<>();

        long offset = 0;
        final CompactIntSequence idList = this.idList();
        final IndexedSequence bitCursor = this.bitCursor();

        for (int i = 0; i < idList.getSize(); i++) {
            final long key = idList.get(i);

            long endIndex = bitCursor.nextOne(offset);
            result.add(new KeyCount(key, endIndex + 1 - offset));
            offset = endIndex + 1;
        }

        return result;
    }

    /**
     * Returns the index's id list as a LongArrayList.
     *
     * @return id list
     */
    default LongArrayList subjectList() {
        // Presizes the list with the id count cast to int, then copies every id in order.
        final CompactIntSequence idList = this.idList();
        final LongArrayList result = new LongArrayList((int) idList.getSize());

        for (long i = 0; i < idList.getSize(); i++) {
            result.add(idList.get(i));
        }

        return result;
    }

    default LongArrayList filterPos(Set<Long> filter) {
        // Throws IllegalStateException unless backing() equals TripleOrder.POS, because the split
        // below reads the low half as predicate and the high half as subject.
        if (!(this.backing().equals(TripleOrder.POS))) {
            throw new IllegalStateException("POS BT index required for this operation.");
        }

        final LongArrayList result = new LongArrayList();
        final IdCursor cursor = this.cursor();

        final long lowBits = 0xffffffffL;

        while (cursor.hasNext()) {
            long next = cursor.nextId();
            // For next = (7L << 32) | 3 the predicate is 3 and the subject is 7; the unsigned >>>
            // shift keeps the subject non-negative.
            long predicate = next & lowBits;

            if (filter.contains(predicate)) {
                long subject = next >>> 32;
                result.add(subject);
                // skipBlock runs after a match alone; non-matching ids advance one at a time
                // through nextId.
                cursor.skipBlock();
            }
        }

        return result;
    }

    default LongArrayList filterPso(Set<Long> filter) {
        if (!(this.backing().equals(TripleOrder.PSO))) {
            throw new IllegalStateException("PSO BT index required for this operation.");
        }

        final LongArrayList result = new LongArrayList();
        final IdCursor cursor = this.cursor();

        final long lowBits = 0xffffffffL;

        while (cursor.hasNext()) {
            long next = cursor.nextId();
            // Same split as filterPos, with the low half as subject and the high half as object,
            // after the PSO order check.
            long subject = next & lowBits;

            if (filter.contains(subject)) {
                long object = next >>> 32;
                result.add(object);
                cursor.skipBlock();
            }
        }

        return result;
    }

    default Set<Long> expandNodes(ClassHierarchy ch) {
        // UnifiedSet drops duplicates, so an ancestor shared by several ids appears once.
        Set<Long> total = new UnifiedSet<>();
        CompactIntSequence idList = this.idList();

        for (long i = 0; i < idList.getSize(); i++) {
            total.addAll(ch.getRelatedNodesById(idList.get(i), ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.NON_INVERSE));
        }

        return total;
    }

    /**
     * Implemented by PositionedIndex and MutablePositionedIndex from their stored fields.
     */
    int getRowCount();

    int getColCount();

}
