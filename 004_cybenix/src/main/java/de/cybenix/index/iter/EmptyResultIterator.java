/*
 * One stateless instance is shared by all callers. It reports size zero, never has a next element,
 * and throws NoSuchElementException from next.
 */
package de.cybenix.index.iter;

import java.util.NoSuchElementException;

/**
 * A triple iterator without results, returned when a pattern cannot match.
 */
public class EmptyResultIterator<T> implements SizedTripleIterator<T> {

    private static final EmptyResultIterator<?> INSTANCE = new EmptyResultIterator<>();

    @SuppressWarnings("unchecked")
    public static <T> SizedTripleIterator<T> empty() {
        // The unchecked cast cannot fail at use, since no element of type T is ever returned.
        return (SizedTripleIterator<T>) INSTANCE;
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        throw new NoSuchElementException();
    }
}
