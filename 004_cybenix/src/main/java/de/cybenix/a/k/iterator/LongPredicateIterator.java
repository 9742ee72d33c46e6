/*
 * Passes along only the IdTriples whose subject passes the first predicate and whose object passes
 * the second. A null predicate lets every value through. The constructor and each takeNext call
 * run advance, which pulls from the source until a triple passes and holds it in next, so hasNext
 * is a null check. Each result is copied into one reused triple.
 */
package de.cybenix.a.k.iterator;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Allows to filter out triples where the subject or object values do not pass
 * the given predicates.
 */
public class LongPredicateIterator implements Iterator {

    private final Predicate<Long> xFilter;
    private final Predicate<Long> zFilter;
    private final Iterator<IdTriple> source;
    private IdTriple next;
    /**
     * Reused for every returned triple, so a result held by the caller is overwritten by the next
     * takeNext call.
     */
    private final IdTriple result = new IdTriple();


    public LongPredicateIterator(@Nullable Predicate<Long> xFilter,
                                 @Nullable Predicate<Long> zFilter,
                                 Iterator<IdTriple> source) {
        this.xFilter = xFilter;
        this.zFilter = zFilter;
        this.source = source;
        advance();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    public IdTriple takeNext() {
        // Requires hasNext to be true, since next is read here. The copy happens before advance
        // replaces next.
        result.setAll(next.getSubject(), next.getPredicate(), next.getObject());
        advance();
        return result;
    }

    private void advance() {
        next = null;

        while(source.hasNext()) {
            final IdTriple q = source.next();

            // X filter
            if(xFilter != null) {
                if(!xFilter.test(q.getSubject())) {
                    continue;
                }
            }
            // Z filter
            if(zFilter != null) {
                if(!zFilter.test(q.getObject())) {
                    continue;
                }
            }
            // This is a good triple
            next = q;
            return;
        }
    }

    @Override
    public Object next() {
        return takeNext();
    }
}
