/*
 * Lazily filters any iterator. advance moves forward to the next element the predicate accepts and
 * stores it in next. It runs once in the constructor and again in every next call, which returns
 * the element held before advancing.
 */
package de.cybenix.a.k.iterator;

import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Iterator that iterates over another iterator, skipping all elements
 * that do not pass a given predicate.
 */
public class PredicateIterator<E> implements Iterator<E> {

    private final Predicate<E> predicate;
    private final Iterator<E> source;
    private E next;
    private E last;

    public PredicateIterator(Iterator<E> source, Predicate<E> predicate) {
        this.source = source;
        this.predicate = predicate;

        advance();
    }

    private void advance() {
        while (source.hasNext()) {
            next = source.next();
            if (predicate.test(next)) {
                return;
            }
        }
        // Reached only when the source is exhausted. An accepted null element would also read as
        // the end.
        next = null;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public E next() {
        last = next;
        advance();
        return last;
    }
}
