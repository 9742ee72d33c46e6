/*
 * Iterates the values of a CompactIntSequence by position, either over the whole sequence or over
 * the half-open range [start, end).
 */
package de.cybenix.query.cursor;

import de.cybenix.bitvector.CompactIntSequence;

import java.util.Iterator;

public class BitmapIdIterator implements Iterator {

    final CompactIntSequence idList;
    long position;
    final long end;

    public BitmapIdIterator(CompactIntSequence idList) {
        this.idList = idList;
        this.position = 0;
        this.end = idList.getSize();
    }

    public BitmapIdIterator(CompactIntSequence idList, long start, long end) {
        this.idList = idList;
        this.position = start;
        // Capping end at the sequence size keeps reads inside the data; a start at or past end
        // yields nothing.
        this.end = Math.min(idList.getSize(), end);
    }

    @Override
    public boolean hasNext() {
        return position < end;
    }

    public Long nextId() {
        return idList.get(position++);
    }

    @Override
    public void remove() { /* not supported */ }

    @Override
    public Object next() {
        return nextId();
    }
}
