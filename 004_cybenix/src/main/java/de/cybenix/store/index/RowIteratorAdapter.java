/*
 * Wraps a RowIterator as a java.util.Iterator, passing hasNext to the owner and answering next
 * with the owner's nextRow, or with null once no row remains.
 */
package de.cybenix.store.index;

import de.cybenix.bitmap.quad.PositionedQuad;

import java.util.Iterator;

class RowIteratorAdapter implements Iterator {

    final RowIterator owner;

    RowIteratorAdapter(RowIterator rows) {
        owner = rows;
    }

    @Override
    public boolean hasNext() {
        return owner.hasNext();
    }

    public PositionedQuad nextAdjusted() {
        PositionedQuad q = owner.nextRow();
        if (q == null) {
            return null;
        }
        q.setPosition(q.getPosition());
        return q;
    }

    @Override
    public Object next() {
        return nextAdjusted();
    }
}
