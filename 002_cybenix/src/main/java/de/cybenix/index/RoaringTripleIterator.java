/*
 * Iterates a big two-dimensional array of 64-bit Roaring bitmaps, one bitmap per predicate row,
 * with rows numbered from 1. Each long in a bitmap yields a triple whose subject is the upper 32
 * bits and whose object is the lower 32 bits. advanceBitmap sets the predicate to the current row.
 * One shared Triple2 is refilled on every call.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import it.unimi.dsi.fastutil.BigArrays;

import java.util.Iterator;

import org.roaringbitmap.longlong.Roaring64NavigableMap;

public class RoaringTripleIterator implements SkippableIterator {

    private final Triple2 triple;
    private final Roaring64NavigableMap[][] bitmaps;
    private final long mask = 0xffffffffL;
    private final long length;

    private long row;
    private boolean more;
    private Long current;
    private Iterator<Long> values;

    public RoaringTripleIterator(Roaring64NavigableMap[][] bitmaps) {
        this.bitmaps = bitmaps;
        triple = new Triple2(0L, 0L, 0L);
        row = 0L;
        length = BigArrays.length(this.bitmaps);
        more = true;
        advanceBitmap();
    }

    /**
     * Setting row to length - 1 means the first advance lands on row length, so only the last
     * bitmap is read.
     */
    public RoaringTripleIterator(Roaring64NavigableMap[][] bitmaps, long length) {
        this.bitmaps = bitmaps;
        triple = new Triple2(0L, 0L, 0L);
        row = length - 1L;
        this.length = length;
        more = true;
        advanceBitmap();
    }

    @Override
    public boolean hasNext() {
        // true if current bitmap has more values or if there is a next bitmap to retrieve values from
        return row < length || (values != null && values.hasNext());
    }

    public Triple2 nextTriple() {
        if (!more) {
            return null; // the caller should have used hasNext()
        }

        // Empty bitmaps are skipped here, and null is returned when the rows run out before a
        // value is found.
        while (!values.hasNext()) {
            advanceBitmap();
            if (!more) {
                return null;
            }
        }

        current = values.next();
        // Example: the value (5 << 32) | 9 gives subject 5 and object 9.
        triple.setSubject(current >>> Integer.SIZE);
        triple.setObject(current & mask);

        return triple;
    }

    /**
     * Drops the rest of the current bitmap, moves to the next row and reports whether such a row
     * exists.
     */
    @Override
    public boolean tryAdvance() {
        advanceBitmap();
        return more;
    }

    private void advanceBitmap() {
        row++;
        if (row > length) {
            more = false;
            return;
        }
        values = BigArrays.get(bitmaps, row - 1L).iterator();
        triple.setPredicate(row);
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
