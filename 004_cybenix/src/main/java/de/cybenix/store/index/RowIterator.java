/*
 * Extends IndexIterator so that each returned quad also carries a position. nextRow repeats the
 * level-by-level cursor walk of nextQuad and stamps the result with the object cursor's position
 * plus an offset. Every entry point, including the Iterator view from asIterator, ends in nextRow.
 */
package de.cybenix.store.index;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;

import java.util.Iterator;
import java.util.function.Supplier;

/**
 * IndexIterator returning positioned quads whose position is the
 * position of the object cursor plus an offset.
 */

public class RowIterator<T extends PositionedQuad> extends IndexIterator {

    /**
     * Built without an index, so no cursors or ranges are set; OffsetIndex.queryRows returns this
     * one shared instance for empty results.
     */
    public static final RowIterator<PositionedQuad> EMPTY = new RowIterator<>(PositionedQuad::new);
    /**
     * Stays 0 unless the four-argument constructor is used.
     */
    private int offset = 0;

    public RowIterator(TripleIndex index, OrderedQuad pattern, Supplier supplier) {
        super(index, pattern, supplier);
    }

    public RowIterator(TripleIndex index, OrderedQuad pattern, Supplier<T> supplier, int offset) {
        super(index, pattern, supplier);
        this.offset = offset;
    }

    //constructor for EMPTY
    private RowIterator(Supplier<T> supplier) {
        super(supplier);
    }

    /**
     * Same traversal as IndexIterator.nextQuad, but it also records a position. The fourth
     * component is always stored with setFourth.
     */
    public T nextRow() {
        if (!hasNext()) {
            return null;
        }


        if (objectCursor.isExhausted()) {

            if (thirdRange.isExhausted()) {

                if (secondRange.isExhausted()) {
                    firstValue = firstRange.nextLong();
                    ((PositionedQuad) result).setComponent(layout.getFirstComponent(), sequence.get(firstValue - 1));
                }
                secondValue = secondRange.nextLong();
                ((PositionedQuad) result).setComponent(layout.getSecondComponent(), secondValue);
            }
            thirdValue = thirdRange.nextLong();
            ((PositionedQuad) result).setComponent(layout.getThirdComponent(), thirdValue);
        }

        ((PositionedQuad) result).setPosition(objectCursor.getPosition() + offset);
        // The position was read before this advance, so it belongs to the value taken now; for
        // example, cursor position 7 with offset 100 gives 107.
        objectValue = objectCursor.nextLong();
        ((PositionedQuad) result).setFourth(objectValue);

        return (T) result;
    }

    public Iterator<PositionedQuad> asIterator() {
        return new RowIteratorAdapter(this);
    }

    /**
     * These overrides route nextQuad, nextTriple and next through nextRow, so the position is set
     * whichever one is called.
     */
    @Override
    public OrderedQuad nextQuad() {
        return nextRow();
    }

    @Override
    public IdTriple nextTriple() {
        return nextRow();
    }

    @Override
    public Object next() {
        return nextRow();
    }
}
