package de.cybenix.index;

import de.cybenix.core.index.triples.IdTriple;

import it.unimi.dsi.fastutil.BigArrays;

import java.util.Iterator;

import org.roaringbitmap.longlong.Roaring64NavigableMap;

public class RoaringLongIterator implements TripleIterator2 {

    private final IdTriple triple;
    private final Roaring64NavigableMap[][] bitmaps;
    private final long arrayCount;
    private final long lowMask = (1L << 32L) - 1;
    private long arrayIndex;

    private boolean hasMore;

    private Iterator<Long> valueIterator;
    private Long currentValue;


    public RoaringLongIterator(Roaring64NavigableMap[][] bitmaps) {
        this.bitmaps = bitmaps;
        this.triple = new IdTriple(0, 0, 0);

        this.arrayIndex = 0;
        this.arrayCount = BigArrays.length(this.bitmaps);
        this.hasMore = true;

        advanceArray();
    }

    /**
     * Used for an iterator bound to a single array.
     *
     * @param bitmaps the underlying bitmaps
     * @param arrayCount The index of the predicate to which the triples stored in the array refer.
     */
    public RoaringLongIterator(Roaring64NavigableMap[][] bitmaps, long arrayCount) {
        this.bitmaps = bitmaps;
        this.triple = new IdTriple(0, 0, 0);

        // Starts one below, so advanceArray opens only the array at arrayCount. The next advance
        // passes arrayCount and ends the iteration.
        this.arrayIndex = arrayCount - 1;
        this.arrayCount = arrayCount;
        this.hasMore = true;

        advanceArray();
    }

    @Override
    public boolean hasNext() {
        // True while arrays remain to be opened or the current bitmap still has values.
        return arrayIndex < arrayCount || valueIterator.hasNext();
    }

    public IdTriple nextTriple() {
        if (!hasMore) {
            return null;
        }

        // did we process all values of the current array yet?
        while (!valueIterator.hasNext()) {

            // if so move on to the next array
            advanceArray();
            if (!hasMore) {
                return null;
            }
        }

        currentValue = valueIterator.next();

        // The upper 32 bits hold the object and the lower 32 the subject. For example, (7L << 32)
        // | 9 decodes to object 7, subject 9.
        triple.setObject(currentValue >>> 32);
        triple.setSubject(currentValue & 0xFFFFFFFFL);
        return triple;
    }

    @Override
    public boolean isLoaded() {

        // Opens the next array before reporting, so every call moves the cursor on by one array.
        advanceArray();

        return hasMore;
    }

    private void advanceArray() {
        // Predicates are one-based: arrayIndex n reads the bitmap at big-array index n - 1 and
        // sets predicate n.
        arrayIndex++;

        // check EOF
        if (arrayIndex > arrayCount) {
            hasMore = false;
            return;
        }

        // set iterator on current array
        valueIterator = BigArrays.get(bitmaps, arrayIndex - 1).iterator();

        // set triple predicate to next observed array index
        triple.setPredicate(arrayIndex);
    }

    @Override
    public IdTriple next() {
        return nextTriple();
    }
}
