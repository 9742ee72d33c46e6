/*
 * Walks a sorted list of packed long pairs and reports, through the callback, how many distinct
 * pairs share each high 32-bit half. If the list is not in ascending order, an
 * IllegalStateException is thrown. Equal neighbours count only once. A group is reported when the
 * next group starts, and the last group is reported after the loop.
 */
package de.cybenix.semspect.store.pairs;

import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.function.BiConsumer;

public class PairGroupCounter {

    private final LongArrayList pairs;

    public PairGroupCounter(final LongArrayList pairs) {
        this.pairs = pairs;
    }

    public void forEach(final BiConsumer<Integer, Integer> counter) {
        int index = 0;
        int currentGroup = -1;
        long lastPair = -1;
        int currentSize = 0;
        while (index < pairs.size()) {
            final long pair = pairs.getLong(index);
            if (pair < lastPair) throw new IllegalStateException("Compact pair list has to be sorted.");
            // Deduplicate
            if (pair == lastPair) {
                index++;
                continue;
            }
            lastPair = pair;
            final int thisGroup = (int) LongPairs.high32(pair);
            // Example: pairs (3,1),(3,1),(3,4),(5,2) report (3,2) when (5,2) is reached and (5,1)
            // after the loop.
            if (thisGroup != currentGroup) {
                // Changed group
                if (currentGroup > 0) {
                    counter.accept(currentGroup, currentSize);
                }
                currentSize = 0;
                currentGroup = thisGroup;
            }
            currentSize += 1;
            index++;
        }
        if (currentGroup > 0) counter.accept(currentGroup, currentSize);
    }
}
