/*
 * Walks a compact array from position 0 up to its size and returns each stored value as an Integer
 * ID. nextId returns -1 at the end instead of throwing. Math.toIntExact throws an
 * ArithmeticException for a value outside the int range.
 */
package de.cybenix.index;

import de.cybenix.rdf.compact.CompactIntArray;

import java.util.Iterator;

// iterate over all element IDs for a given predicate
class PredicateIdIterator implements Iterator {

    private long position = 0;
    private final CompactIntArray predicateList;

    public PredicateIdIterator(CompactIntArray predicateList) {
        this.predicateList = predicateList;
    }

    @Override
    public boolean hasNext() {
        return position < predicateList.size();
    }

    public Integer nextId() {
        if (position == predicateList.size()) {
            return -1;
        }

        int id = Math.toIntExact(predicateList.get(position));
        position++;
        return id;
    }

    @Override
    public Object next() {
        return nextId();
    }
}
