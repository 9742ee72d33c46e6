package de.cybenix.index.iter;

import de.cybenix.bitvector.Cursor;
import de.cybenix.bitvector.IndexedSequence;
import de.cybenix.bitvector.RangeCursor;
import de.cybenix.bitvector.SingleValueCursor;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

/**
 * Walks a three-layer bitmap index (first-layer positions 1..n, the middle values in firstIndex,
 * the lower values in secondIndex) over the triples that match a pattern given in index order.
 * A pattern component of 0 is unbound; the bound components must form a prefix of the index
 * order (???, S??, SP?, SPO). The same result object is refilled on every call.
 */
public class TripleRangeIterator<T extends IdTriple> implements SizedTripleIterator {

    protected final Supplier<T> constructor;
    protected T result;
    protected IdTriple query;
    protected TripleOrder order;
    protected IndexedSequence firstIndex;
    protected IndexedSequence secondIndex;
    protected Cursor firstRange;
    protected Cursor secondRange;
    protected Cursor thirdRange;
    protected long firstValue;
    protected long secondValue;
    protected long thirdValue;
    /**
     * Subtracted from a bound first component before the search and added back to each first
     * value returned.
     */
    protected long baseTimestamp;
    /**
     * Position of the lowest bound component: in firstIndex for a bound second component (the
     * bucket of its values in secondIndex), in secondIndex when the third is bound as well.
     */
    protected long secondPivot = -1;

    protected TripleRangeIterator(Supplier<T> constructor) {
        this.constructor = constructor;
        this.firstRange = EmptyIterator.empty();
        this.secondRange = EmptyIterator.empty();
        this.thirdRange = EmptyIterator.empty();
    }

    public TripleRangeIterator(BitmapTriples triples, IdTriple query, Supplier<T> constructor) {
        this(constructor);
        this.firstIndex = triples.bitCursor();
        this.secondIndex = triples.blockCursor();
        this.order = triples.schema();
        this.baseTimestamp = triples.getBaseOffset();
        this.query = query;
        if (query.getSubject() > 0L) {
            long stored = query.getSubject() - baseTimestamp;
            // an id below the stored range is absent, not unbound
            query.setSubject(stored > 0L ? stored : -1L);
        }
        initCursors();
        initRanges();
    }

    protected void initCursors() {
        this.result = constructor.get();
        this.firstRange = EmptyIterator.empty();
        this.secondRange = EmptyIterator.empty();
        this.thirdRange = EmptyIterator.empty();
    }

    /**
     * Sets the three ranges for the query.
     *
     * @return false when nothing can match, the ranges are empty then
     */
    protected boolean initRanges() {
        long first = query.getSubject();
        long second = query.getPredicate();
        long third = query.getObject();
        if (first < 0L || second < 0L || third < 0L) {
            return clearRanges();
        }
        if (first == 0L) {
            this.firstRange = new RangeCursor(firstIndex.getBitVector().countOnes());
            this.secondRange = firstIndex.cursor();
            this.thirdRange = secondIndex.cursor();
            return thirdRange.hasNext() || clearRanges();
        }
        if (first > firstIndex.getBitVector().countOnes()) {
            return clearRanges();
        }
        if (second == 0L) {
            Cursor seconds = firstIndex.bucketCursor(first - 1);
            if (!seconds.hasNext()) {
                return clearRanges();
            }
            this.firstRange = new SingleValueCursor(first);
            this.secondRange = seconds;
            this.thirdRange = secondIndex.rangeCursor(seconds.getStart(), seconds.getStart() + seconds.getLength() - 1);
            return thirdRange.hasNext() || clearRanges();
        }
        long position = firstIndex.findInBucket(first - 1, second);
        if (position < 0L) {
            return clearRanges();
        }
        this.secondPivot = position;
        if (third == 0L) {
            this.firstRange = new SingleValueCursor(first);
            this.secondRange = new SingleValueCursor(second);
            this.thirdRange = secondIndex.bucketCursor(position);
            return thirdRange.hasNext() || clearRanges();
        }
        long thirdPosition = secondIndex.findInBucket(position, third);
        if (thirdPosition < 0L) {
            return clearRanges();
        }
        this.secondPivot = thirdPosition;
        this.firstRange = new SingleValueCursor(first);
        this.secondRange = new SingleValueCursor(second);
        this.thirdRange = new SingleValueCursor(third);
        return true;
    }

    private boolean clearRanges() {
        this.firstRange = EmptyIterator.empty();
        this.secondRange = EmptyIterator.empty();
        this.thirdRange = EmptyIterator.empty();
        return false;
    }

    @Override
    public boolean hasNext() {
        return thirdRange.hasNext() || secondRange.hasNext() || firstRange.hasNext();
    }

    /**
     * The third value advances on every call, the second when the third range ends a bucket, and
     * the first when the second range ends one as well.
     */
    public IdTriple nextTriple() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (thirdRange.isExhausted()) {
            if (secondRange.isExhausted()) {
                firstValue = firstRange.nextLong();
                result.set(order.getFirstRole(), firstValue + baseTimestamp);
            }
            secondValue = secondRange.nextLong();
            result.set(order.getSecondRole(), secondValue);
        }
        thirdValue = thirdRange.nextLong();
        result.set(order.getThirdRole(), thirdValue);
        return result;
    }

    /**
     * The number of triples this iterator yields in all, one per value of the third range.
     */
    @Override
    public long size() {
        return thirdRange.getLength();
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
