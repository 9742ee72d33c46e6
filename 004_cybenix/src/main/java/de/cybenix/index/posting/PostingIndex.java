/*
 * Stores many sets of long values back to back in one packed value sequence, with each key in
 * [minKey, maxKey] mapped through offsets to the start of its run. Each run ends with a 0, which
 * PostingIterator uses as its stop marker, so a 0 inside a set would end that set's iteration
 * early. finish optimizes both sequences once every set has been added.
 */
package de.cybenix.index.posting;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.util.CollectionFactory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.PrimitiveIterator;

public class PostingIndex implements Serializable {
    private CompactIntSequence offsets;
    CompactIntSequence values;
    private long count, minKey, maxKey;

    private PostingIndex() {}

    public PostingIndex(long minKey, long maxKey, int valueBits) {
        this.maxKey = maxKey;
        count = 0L;
        offsets = new CompactIntSequence(63, maxKey - minKey + 1, true);
        this.minKey = minKey;
        values = new CompactIntSequence(valueBits);
    }

    public void finish() {
        offsets.optimize();
        values.optimize();
    }

    // The values of each set are stored consecutively, terminated by 0.
    public void addSet(long key, Iterator<Long> iter) {
        // count is the number of values written so far, so it is this run's start index: sets
        // {5,7} then {3} get offsets 0 and 3 and values 5,7,0,3,0.
        offsets.set(key - minKey, count);
        iter.forEachRemaining(value -> {
            values.add(value);
            count++;
        });
        this.values.add(0);
        count++;
    }

    public long rangeSize() {
        return maxKey - minKey + 1;
    }

    public PrimitiveIterator.OfLong getIterator(long set) {
        // A key outside the range yields an empty iterator instead of reading offsets out of
        // bounds.
        if (set < minKey || set > maxKey) return CollectionFactory.emptyLongIterator;
        return new PostingIterator(this, offsets.get(set - minKey));
    }

    public long getMaxKey() {
        return maxKey;
    }
}
