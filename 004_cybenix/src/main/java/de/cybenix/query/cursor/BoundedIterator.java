/*
 * Yields values from a Long iterator, skipping any above limit, and reads one value ahead into
 * pending, where -1 marks the end.
 */
package de.cybenix.query.cursor;

import java.util.Iterator;

public class BoundedIterator implements Iterator {

    private final Iterator<Long> source;
    private final long limit;
    private long pending;

    public BoundedIterator(Iterator<Long> source, long limit) {
        this.source = source;
        this.limit = limit;
        // Loads pending with the first value not above limit; the returned placeholder is
        // discarded.
        advance();
    }

    @Override
    public boolean hasNext() {
        return pending != -1;
    }

    public Long advance() {
        if (pending == -1) return null;
        long current = pending;
        while (true) {
            if (source.hasNext()) {
                pending = source.next();
            } else {
                pending = -1;
            }
            if (pending <= limit) {
                break;
            }
        }
        return current;
    }


    @Override
    public Object next() {
        return advance();
    }
}
