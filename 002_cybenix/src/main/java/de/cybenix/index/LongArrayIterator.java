/*
 * Walks a BitmapStore's lists in order and turns each packed long into a triple. The subject is
 * the 1-based list number, the predicate is the bits above BitmapStore.shift, and the object is
 * the low 40 bits. advanceColumn skips empty lists so that hasNext stays exact, and nextTriple
 * refills one shared Triple2 on each call.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Iterator;

public class LongArrayIterator implements Iterator {

    private final Triple2 triple;
    private final LongArrayList[] arrays;
    private final long lowMask = 0xffffffffffL;
    private final long arrayCount;

    private long subjectIndex;
    private boolean hasMore;
    private Long current;
    private Iterator<Long> valueIterator;

    public LongArrayIterator(BitmapStore index) {
        arrays = index.getData();
        triple = new Triple2(0L, 0L, 0L);
        subjectIndex = 0L;
        arrayCount = arrays.length;
        hasMore = true;
        advanceColumn();
    }

    /**
     * Starting at startIndex - 1 with the limit set to startIndex makes advanceColumn visit only
     * list startIndex - 1, so this iterator yields only the values of subject startIndex.
     */
    public LongArrayIterator(BitmapStore index, long startIndex) {
        arrays = index.getData();
        triple = new Triple2(0L, 0L, 0L);
        subjectIndex = startIndex - 1L;
        arrayCount = startIndex;
        hasMore = true;
        advanceColumn();
    }


    @Override
    public boolean hasNext() {
        return hasMore;
    }

    public Triple2 nextTriple() {
        if (!hasMore) {
            return null; // the caller should have used hasNext()
        }

        current = valueIterator.next();
        triple.setSubject(subjectIndex);
        // Example: the packed value (3 << 40) | 7 gives predicate 3 and object 7.
        triple.setPredicate(current >>> BitmapStore.shift);
        triple.setObject(current & lowMask);

        // Advancing as soon as a list is used up leaves hasMore false exactly when no non-empty
        // list remains.
        if (!valueIterator.hasNext()) {
            advanceColumn();
        }

        return triple;
    }

    private void advanceColumn() {
        do {
            subjectIndex++;
            if (subjectIndex > arrayCount) {
                hasMore = false;
                return;
            }
            valueIterator = arrays[(int) (subjectIndex - 1L)].iterator();
        } while (!valueIterator.hasNext());
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
