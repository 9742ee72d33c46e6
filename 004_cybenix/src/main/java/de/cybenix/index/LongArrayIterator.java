package de.cybenix.index;

import de.cybenix.core.index.triples.IdTriple;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Iterator;

/**
 * Iterates over the triples of a {@link LongArrayStore}, one array per object value.
 */
public class LongArrayIterator implements Iterator<IdTriple> {

    private final IdTriple triple;
    private final LongArrayList[] arrays;
    private final long arrayCount;
    /**
     * Must cover exactly LongArrayStore.pairBits bits, or subjects would pick up predicate bits.
     */
    private final long lowMask = (1L << 40L) - 1;
    private long arrayIndex;

    private boolean hasMore;

    private Iterator<Long> valueIterator;
    private Long currentValue;

    public LongArrayIterator(LongArrayStore store) {
        this.arrays = store.getArrays();
        triple = new IdTriple(0, 0, 0);

        arrayIndex = 0;
        arrayCount = arrays.length;
        hasMore = true;

        advanceArray();
    }

    /**
     * Used for an iterator bound to a single array.
     *
     * @param store LongArrayStore the underlying array
     * @param arrayIndex The index of the object to which the triples stored in the array refer.
     */
    public LongArrayIterator(LongArrayStore store, long arrayIndex) {
        this.arrays = store.getArrays();
        triple = new IdTriple(0, 0, 0);

        // Starts one below, so the first advanceArray opens exactly the array for arrayIndex.
        // Setting arrayCount to the same value stops it from moving further.
        this.arrayIndex = arrayIndex - 1;
        arrayCount = arrayIndex;
        hasMore = true;

        advanceArray();
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    /**
     * Returns null once exhausted instead of throwing. The returned triple is the same instance on
     * every call.
     */
    public IdTriple nextTriple() {
        if (!hasMore) {
            return null;
        }

        currentValue = valueIterator.next();

        triple.setObject(arrayIndex);
        // The unsigned shift keeps the predicate non-negative even when the top bit is set.
        triple.setPredicate(currentValue >>> LongArrayStore.pairBits);
        triple.setSubject(currentValue & lowMask);

        // did we process all values of the current array yet?
        if (!valueIterator.hasNext()) {

            // if so move on to the next array
            advanceArray();
        }
        return triple;
    }

    private void advanceArray() {
        // Object values are one-based: arrayIndex n reads arrays[n - 1] and sets object n. Empty
        // arrays are skipped.
        do {
            arrayIndex++;

            // check EOF
            if (arrayIndex > arrayCount) {
                hasMore = false;
                return;
            }

            // set iterator on current array
            valueIterator = arrays[(int) (arrayIndex - 1)].iterator();
        } while (!valueIterator.hasNext());
    }

    @Override
    public IdTriple next() {
        return nextTriple();
    }
}
