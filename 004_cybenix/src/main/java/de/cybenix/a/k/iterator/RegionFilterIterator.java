package de.cybenix.a.k.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.filter2.TripleFilter;

import java.util.Iterator;

/**
 * Takes an iterator and a triple filter, producing another iterator that skips all
 * elements not passing the filter. Handles reusing the triple being returned from {@code next()}.
 */
public class RegionFilterIterator implements Iterator {

    private final Iterator<? extends IdTriple> source;
    private final TripleFilter filter;
    private final CompactDictionary dictionary;
    /**
     * Reused for every result, so a returned triple is overwritten by the next call; callers must
     * copy it to keep it.
     */
    private final IdTriple result = new IdTriple();
    private IdTriple current = new IdTriple();
    private boolean hasMore = true;

    public RegionFilterIterator(Iterator<? extends IdTriple> source, CompactDictionary dictionary, TripleFilter filter) {
        this.source = source;
        this.dictionary = dictionary;
        this.filter = filter;

        // The filter runs on the first elements right away, so construction already consumes
        // source elements.
        advance();
    }

    @Override
    public boolean hasNext() {
        // advance() always looks one accepted element ahead
        return hasMore;
    }

    /**
     * Returns the next triple.
     */
    public IdTriple takeNext() {
        // Copy the current triple, since advance() replaces it
        result.setAll(current.getSubject(), current.getPredicate(), current.getObject());
        advance();
        return result;
    }

    private void advance() {
        while(source.hasNext()) {
            // The accepted element stays in current until takeNext() copies it out.
            current = source.next();
            if(filter.acceptsTriple(current)) {
                return;
            }
        }
        // Set only once the source is exhausted without an accepted element; it never goes back to
        // true.
        hasMore = false;
    }

    @Override
    public Object next() {
        return takeNext();
    }
}
