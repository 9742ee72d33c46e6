/*
 * Yields only the source triples that pass a predicate test. It reads one element ahead, so
 * hasNext can answer without consuming input. The matching element waits in current; null there
 * means the source has no further match.
 */
package de.cybenix.query.iterator;

import java.util.function.Predicate;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

public class FilteredIterator implements SizedTripleIterator {

    private final SizedTripleIterator<IdTriple> source;

    private final Predicate<IdTriple> filter;

    private final IdTriple result = new IdTriple();

    private IdTriple current;

    public FilteredIterator(SizedTripleIterator<IdTriple> source, Predicate<IdTriple> filter) {
        this.source = source;
        this.filter = filter;

        // Prefetching here makes hasNext false at once for an empty source or for one with no
        // match.
        advance();
    }

    @Override
    public long size() {
        return this.source.size();
    }

    private void advance() {
        while (source.hasNext()) {
            this.current = source.next();

            if (filter.test(this.current)) {
                return;
            }
        }
        this.current = null;
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    public IdTriple nextCopy() {
        // The copy is made before advance because advance replaces current, and the source may
        // reuse the object it returned.
        result.copyFrom(current);

        advance();

        return result;
    }

    @Override
    public Object next() {
        return nextCopy();
    }
}
