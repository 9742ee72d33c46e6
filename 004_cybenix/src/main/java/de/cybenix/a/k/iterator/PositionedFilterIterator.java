/*
 * Filters a sized stream of positioned quads. A quad is kept only when its subject is in the
 * allowed subject set, its object is in the allowed object set and the optional predicate accepts
 * it. A null set or predicate skips that test. advance runs in the constructor and after each
 * takeNext, scans to the next kept quad and holds it in next, which hasNext checks for null. The
 * five fields of each kept quad are copied into one reused result instance.
 */
package de.cybenix.a.k.iterator;

import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Allows to filter out triples where the subject or object values are not from an
 * allowed set, or that fail an optional predicate.
 */
public class PositionedFilterIterator implements SizedTripleIterator<PositionedQuad> {

    private final Set<Long> xValues;
    private final Set<Long> zValues;
    private final SizedTripleIterator<PositionedQuad> source;
    private PositionedQuad next;
    private final PositionedQuad result = new PositionedQuad();
    /**
     * Null means no extra test; the four-argument constructor overwrites this default.
     */
    private Predicate<PositionedQuad> predicate = null;

    public PositionedFilterIterator(@Nullable Set<Long> xValues,
                                    @Nullable Set<Long> zValues,
                                    SizedTripleIterator<PositionedQuad> source,
                                    @Nullable Predicate<PositionedQuad> predicate) {
        this.xValues = xValues;
        this.zValues = zValues;
        this.source = source;
        this.predicate = predicate;
        advance();
    }

    public PositionedFilterIterator(@Nullable Set<Long> xValues, @Nullable Set<Long> zValues, SizedTripleIterator<PositionedQuad> source) {
        this(xValues, zValues, source, null);
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    public PositionedQuad takeNext() {
        // All five fields are copied, including the position, before advance overwrites next;
        // requires hasNext to be true.
        result.set(next.getSubject(), next.getPredicate(), next.getObject(), next.getFourth(), next.getPosition());
        advance();
        return result;
    }

    private void advance() {
        next = null;

        while(source.hasNext()) {
            final PositionedQuad q = source.next();

            // X filter
            if(xValues != null) {
                // Membership test on the boxed subject: with xValues {3, 7}, a quad whose subject
                // is 5 is skipped and the loop moves on.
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
            // Additional test
            if(predicate != null) {
                // Runs last, so the predicate only sees quads that already passed both set checks.
                if(!predicate.test(q)) {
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
        // Returns the size of the unfiltered source; the filters are not reflected in it.
        return source.size();
    }

    @Override
    public PositionedQuad next() {
        return takeNext();
    }
}
