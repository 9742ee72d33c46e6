/*
 * Chains several sized triple iterators end to end, yielding all of the first source, then all of
 * the second, and so on. The total size is summed from the sources on the first size() call and
 * cached, with -1 meaning not yet computed.
 */
package de.cybenix.query.cursor;

import com.google.common.collect.Iterators;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.Iterator;
import java.util.List;

public class ConcatCursor<T extends IdTriple> implements SizedTripleIterator {

    private final List<SizedTripleIterator<T>> sources;
    private final Iterator<T> flat;
    private long total;

    public ConcatCursor(List<SizedTripleIterator<T>> sources) {
        this.sources = sources;
        // Guava's concat draws each source lazily from the list's iterator.
        this.flat = Iterators.concat(sources.iterator());
        total = -1;
    }

    @Override
    public long size() {
        if (total == -1) {
            total = 0;
            for (SizedTripleIterator<T> source: sources) {
                total += source.size();
            }
        }
        return total;
    }

    @Override
    public boolean hasNext() {
        return this.flat.hasNext();
    }

    public T nextRecord() {
        return this.flat.next();
    }

    @Override
    public Object next() {
        return nextRecord();
    }
}
