/*
 * Filters a sized IdTriple stream down to the triples whose subject is in one allowed set and
 * whose object is in another. A null set accepts every value in that position. advance runs in the
 * constructor and in each takeNext; it skips rejected triples and keeps the first passing one in
 * next, so hasNext is a null check. Passing triples are copied into one shared result instance.
 */
package de.cybenix.a.k.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Allows to filter out triples where the subject or object values are not from an
 * allowed set.
 */
public class SubjectObjectFilterIterator implements SizedTripleIterator<IdTriple> {

    private final Set<Long> xValues;
    private final Set<Long> zValues;
    private final SizedTripleIterator<IdTriple> source;
    private IdTriple next;
    /**
     * Shared across calls; each takeNext overwrites it with the next passing triple.
     */
    private final IdTriple result = new IdTriple();

    public SubjectObjectFilterIterator(@Nullable Set<Long> xValues,
                                       @Nullable Set<Long> zValues,
                                       SizedTripleIterator<IdTriple> source) {
        this.xValues = xValues;
        this.zValues = zValues;
        this.source = source;
        advance();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    public IdTriple takeNext() {
        // Copy taken before advance replaces next; requires hasNext to be true.
        result.setAll(next.getSubject(), next.getPredicate(), next.getObject());
        advance();
        return result;
    }

    private void advance() {
        next = null;

        while(source.hasNext()) {
            final IdTriple q = source.next();

            // X filter
            if(xValues != null) {
                // Example: with xValues {1, 2} and zValues null, the triple (2, 9, 4) passes and
                // (3, 9, 4) is skipped.
                if(!xValues.contains(q.getSubject())) {
                    continue;
                }
            }
            // Z filter
            if(zValues != null) {
                if(!zValues.contains(q.getObject())) {
                    continue;
                }
            }
            // This is a good triple
            next = q;
            return;
        }
    }

    @Override
    public long size() {
        // Size of the unfiltered source, not the number of triples that pass.
        return source.size();
    }

    @Override
    public IdTriple next() {
        return takeNext();
    }
}
