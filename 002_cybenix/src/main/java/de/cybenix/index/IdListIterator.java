/*
 * Walks a CompactIntArray from index 0 and returns each stored value as an int.
 */
package de.cybenix.index;

import de.cybenix.rdf.compact.CompactIntArray;

import java.util.Iterator;

/**
 * Iterates over the IDs stored in a compact int array.
 */
class IdListIterator implements Iterator {
    private final CompactIntArray list;
    private long index;

    public IdListIterator(CompactIntArray list) {
        this.index = 0L;
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index<list.size();
    }

    public Integer nextId() {
        // Past the end, this returns -1 instead of throwing.
        if (index == list.size()) return -1;
        // toIntExact throws ArithmeticException for a stored value outside the int range.
        int next = Math.toIntExact(list.get(index));
        index++;
        return next;
    }

    @Override
    public Object next() {
        return nextId();
    }
}
