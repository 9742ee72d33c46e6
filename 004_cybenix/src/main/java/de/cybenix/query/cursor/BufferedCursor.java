package de.cybenix.query.cursor;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.function.Supplier;

/**
 * Hands out every source triple as a fresh copy, so results stay valid when the source reuses
 * its instances, as the merging cursors do.
 */
public class BufferedCursor<T extends IdTriple> implements SizedTripleIterator {

    private final SizedTripleIterator<? extends IdTriple> source;
    private final Supplier<T> instances;

    public BufferedCursor(SizedTripleIterator<? extends IdTriple> source, Supplier<T> instances) {
        this.source = source;
        this.instances = instances;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public T nextRecord() {
        T copy = instances.get();
        copy.copyFrom(source.next());
        return copy;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextRecord();
    }
}
