/*
 * Filters the packed values of an IdCursor, passing only those whose low 31 bits, kept by mask,
 * are in the allowed set.
 */
package de.cybenix.query.cursor;

import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.Set;

public class SetFilterIterator implements Iterator {

    private final long mask = 2147483647L;
    private final Iterator<Long> filtered;

    public SetFilterIterator(IdCursor source, Set<Long> allowed) {
        filtered = Iterators.filter(source, u -> allowed.contains((Long) u & mask));
    }

    @Override
    public boolean hasNext() {
        return filtered.hasNext();
    }

    public Long nextId() {
        return filtered.next();
    }

    @Override
    public Object next() {
        return nextId();
    }

}
