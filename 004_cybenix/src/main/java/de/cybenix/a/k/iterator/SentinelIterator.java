package de.cybenix.a.k.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.function.Supplier;

/**
 * Filters a sorted iterator in a way that subsequent equal triples
 * are taken only once.
 */
public class SentinelIterator<T extends IdTriple> implements SizedTripleIterator {

    private final SizedTripleIterator<T> source;

    /**
     * The last returned triple; this instance is reused as the result of every call.
     */
    private final T sentinel;

    private T current;

    public SentinelIterator(SizedTripleIterator<T> source, Supplier<T> supplier) {
        this.source = source;
        this.current = supplier.get();
        this.sentinel = supplier.get();
        // advance() skips any triple equal to the sentinel, so this starting subject must not
        // match the first source triple, or that triple is dropped.
        this.sentinel.setSubject(-2147483648L);

        advance();
    }

    private void advance() {
        while(source.hasNext()) {
            final T t = source.next();
            // Only consecutive duplicates are dropped, because the sentinel holds just the last
            // returned triple; the source must be sorted.
            if(!t.equals(sentinel)) {
                this.current = t;
                return;
            }
        }
        current = null;
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    /**
     * Returns the next triple. The current triple is copied into the reused
     * sentinel instance to avoid unnecessary triple allocations.
     */
    public T takeNext() {
        // Copied before advance() so advance() compares against the triple just returned.
        this.sentinel.copyFrom(this.current);
        advance();
        // The same instance is returned on every call; copy it to keep it.
        return sentinel;
    }

    @Override
    public long size() {
        // Counts all source elements, including skipped duplicates.
        return source.size();
    }

    @Override
    public Object next() {
        return takeNext();
    }
}
