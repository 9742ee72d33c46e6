/*
 * Walks a TripleIndex as a four-level cursor tree and yields the quads that match a pattern. The
 * constructor takes the index's cursors, key sequence and layout, turns a bound first component
 * into a position in computeStart, and then builds the ranges. nextQuad advances the deepest
 * cursor and refills the upper levels only when the lower ones run out.
 */
package de.cybenix.store.index;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.index.iter.EmptyIterator;
import de.cybenix.store.triples.quad.TripleIterator;

import java.util.function.Supplier;

/**
 * Iterator over a TripleIndex.
 * The iterator traverses the index by enumerating the leaves matching the pattern.
 */

public class IndexIterator<T extends OrderedQuad> extends TripleIterator{

    protected TripleIndex index;
    protected OrderedQuad pattern;
    protected CompactIntSequence sequence;


    public IndexIterator(TripleIndex index, OrderedQuad pattern, Supplier<T> supplier)
    {
        super(supplier);
        this.index = index;
        this.order = index.schema();
        this.layout = index.getSortOrder();
        this.pattern = pattern;
        this.sequence = index.idList();

        firstIndex =  index.bitCursor();
        secondIndex = index.blockCursor();
        tree = index.getIndexPair();

        initCursors();

        computeStart();
        if(initRanges()) {
            initRemainder();
        } else {
            // Without a matching range, initRemainder is skipped and the object cursor is left
            // empty.
            objectCursor = EmptyIterator.empty();
        }
    }

    /**
     *
     * Constructor for subclasses that set the values themselves.
     *
     */

    protected IndexIterator(Supplier supplier) {
        super(supplier);

    }



        /**
         * Advance to the next matching entry.
         * @return Next available quad or null
         */



    @Override
    public T nextQuad() {
        if (!hasNext()) {
            return null;
        }

        // Each level is refilled only when the level below it is exhausted, so result keeps its
        // earlier values for the levels that did not move.
        if (objectCursor.isExhausted()) {

            if (thirdRange.isExhausted()) {

                if (secondRange.isExhausted()) {
                    // The first level yields one-based positions, and firstValue - 1 indexes the
                    // key sequence, so the key rather than the position is stored.
                    firstValue = firstRange.nextLong();
                    ((OrderedQuad) result).setComponent(layout.getFirstComponent(), sequence.get(firstValue - 1));
                }
                secondValue = secondRange.nextLong();
                ((OrderedQuad) result).setComponent(layout.getSecondComponent(), secondValue);
            }
            thirdValue = thirdRange.nextLong();
            ((OrderedQuad) result).setComponent(layout.getThirdComponent(), thirdValue);
        }

        objectValue = objectCursor.nextLong();
        ((OrderedQuad) result).setComponent(layout.getFourthComponent(), objectValue);

        return (T) result;
    }

      protected void computeStart() {
        // A bound key becomes its position plus one; for example, position 4 gives 5, the same
        // one-based form that nextQuad undoes with firstValue - 1. The pattern itself is left
        // unchanged.
        if(pattern.getFirst() > 0){
            source = new OrderedQuad();
            // an id that is not found (-1) is kept as -1
            long pos = index.getPosition(pattern.getFirst()) + 1;
            if(pos == 0) {
                pos = -1;
            }
            source.setFirst(pos);
            source.setSecond(pattern.getSecond());
            source.setThird(pattern.getThird());
            source.setFourth(pattern.getFourth());
            query = source;
        } else {
            query = source = pattern;
        }
    }

    public TripleOrder getDictionary() {
        return index.schema();
    }

    /**
     * nextTriple and next both delegate here, so every entry point advances the same cursors.
     */
    @Override
    public IdTriple nextTriple() {
        return nextQuad();
    }

    @Override
    public Object next() {
        return nextQuad();
    }


}
