/*
 * Turns a sized triple stream around and reports the source's size. The result comes from the
 * supplier once and is reused for every element, so it is only valid until the next call.
 */
package de.cybenix.query.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.function.Supplier;

/**
 * Copies each source triple into a reused instance with subject and object swapped.
 */
public class CopyingIterator<T extends IdTriple> implements SizedTripleIterator {

    private final SizedTripleIterator<? extends IdTriple> source;

    private final T result;

    public CopyingIterator(SizedTripleIterator<? extends IdTriple> source, Supplier<T> instance) {
        this.source = source;
        this.result = instance.get();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public T nextCopy() {
        IdTriple current = source.next();

        // copyFrom runs first so that the swapped fields written next are not overwritten by it;
        // both setters read from the source element, not from result, so neither value is lost.
        result.copyFrom(current);
        result.setSubject(current.getObject());
        result.setObject(current.getSubject());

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
