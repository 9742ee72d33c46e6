/*
 * A TripleIterator that never yields anything, handed out as one shared instance through empty().
 */
package de.cybenix.store.triples.quad;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.bitmap.quad.OrderedQuad;

public class EmptyTripleIterator extends TripleIterator {
    /**
     * A single shared instance is used. hasNext() is always false, so nextQuad() returns null
     * and size() is 0.
     */
    static final TripleIterator<OrderedQuad> EMPTY = new EmptyTripleIterator();

    /**
     * Uses the protected constructor, so no index, ranges or cursors are set up.
     */
    public EmptyTripleIterator() {
        super(OrderedQuad::new);
    }

    public static TripleIterator<OrderedQuad> empty() {
        return EMPTY;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public OrderedQuad nextQuad() {
        return null;
    }

    @Override
    public long size() {
        return 0L;
    }

    @Override
    public IdTriple nextTriple() {
        // Both triple accessors delegate to nextQuad and so return null.
        return this.nextQuad();
    }

    @Override
    public Object next() {
        return this.nextQuad();
    }
}
