/*
 * Wraps a sized triple iterator and hands out each source triple with its predicate replaced by
 * one fixed value. One result instance, taken from the supplier at construction, is overwritten
 * and returned on every call, so a caller that keeps an element must copy it before the next call.
 */
package de.cybenix.query.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.function.Supplier;

public class ConstantValueIterator<T extends IdTriple> implements SizedTripleIterator {

    private final SizedTripleIterator<T> source;

    private final long value;

    private final T result;

    public ConstantValueIterator(SizedTripleIterator<T> source, long value, Supplier<T> instances) {
        this.source = source;
        this.value = value;
        this.result = instances.get();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public T nextCopy() {
        IdTriple current = source.next();
        result.copyFrom(current);
        result.setPredicate(value);

        return result;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextCopy();
    }
}
