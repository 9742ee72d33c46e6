/*
 * Iterates the triples of an Index that match a pattern, using three nested ranges from
 * TripleRangeIterator over the bit and block cursors. Each call advances the innermost range. When
 * that range is exhausted, the second range advances, and when the second is exhausted too, the
 * first advances, and its value selects an ID from the ID list.
 */
package de.cybenix.query.cursor;

import de.cybenix.query.Index;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.TripleRangeIterator;
import de.cybenix.bitvector.CompactIntSequence;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

public class RecordIterator<T extends IdTriple> extends TripleRangeIterator {

    protected CompactIntSequence idList;
    protected Index index;
    protected IdTriple bounds;

    public RecordIterator(Index index, IdTriple pattern, Supplier<T> supplier) {
        super(supplier);
        this.index = index;
        this.order = this.index.schema();
        bounds = pattern;
        idList = index.idList();

        this.firstIndex = index.bitCursor();
        this.secondIndex = index.blockCursor();

        initCursors();
        initRemainder();
        initRanges();
    }

    /**
     * @return a value indicating if there is a next triple
     */
    @Override
    public boolean hasNext() {
        return thirdRange.hasNext() || secondRange.hasNext() || firstRange.hasNext();
    }

    /**
     *
     * @return the next triple of this index.
     */
    @Override
    public T nextTriple() {
        if (!hasNext()) throw new NoSuchElementException();

        if (thirdRange.isExhausted()) {

            if (secondRange.isExhausted()) {
                firstValue = firstRange.nextLong();
                // First-range values are 1-based, so the ID sits at firstValue-1 in the ID list.
                result.set(order.getFirstRole(), idList.get(firstValue - 1));
            }

            secondValue = secondRange.nextLong();
            result.set(order.getSecondRole(), secondValue);

        }

        thirdValue = thirdRange.nextLong();
        result.set(order.getThirdRole(), thirdValue);
        return (T) result;
    }

    protected void initRemainder() {
        // A subject of zero or below counts as unbound, and the pattern is used as it is.
        if (bounds.getSubject() <= 0) {
            query = bounds;
            return;
        }
        query = new IdTriple();
        // A bound subject is replaced by its 1-based position in the index; indexOf's -1 for an
        // unknown subject becomes 0 here and is then mapped back to -1.
        long position = index.indexOf(bounds.getSubject()) + 1;
        position = position == 0 ? -1 : position;
        query.setSubject(position);
        query.setPredicate(bounds.getPredicate());
        query.setObject(bounds.getObject());
    }

    public TripleOrder schema() {
        return this.index.schema();
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
