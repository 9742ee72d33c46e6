/*
 * Returns each positioned quad of the source with subject and object swapped. Predicate, fourth
 * value and position pass through unchanged, written into one reused PositionedQuad.
 */
package de.cybenix.query.iterator;

import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.index.iter.SizedTripleIterator;

public class PathCopyIterator implements SizedTripleIterator {

    private final SizedTripleIterator<PositionedQuad> source;

    private final PositionedQuad result;

    private PositionedQuad current;

    public PathCopyIterator(SizedTripleIterator<PositionedQuad> source) {
        this.source = source;
        this.result = new PositionedQuad();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public PositionedQuad nextCopy() {
        this.current = source.next();

        // Reading from current and writing to a separate result lets subject and object be swapped
        // without a temporary.
        result.setSubject(this.current.getObject());
        result.setPredicate(this.current.getPredicate());
        result.setObject(this.current.getSubject());
        result.setFourth(this.current.getFourth());
        result.setPosition(this.current.getPosition());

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
