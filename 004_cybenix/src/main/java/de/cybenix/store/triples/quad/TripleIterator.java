/*
 * Walks an OrderedIndex for one query quad, producing matches from four nested levels: firstRange,
 * secondRange, thirdRange and objectCursor over the fourth values in tree. The constructor shifts
 * a bound subject by the index's base offset and sets up the inherited cursors and ranges.
 * initRemainder then narrows the innermost cursor when the first component is bound. nextQuad
 * advances the innermost cursor on each call and steps an outer level only once everything below
 * it is exhausted. It writes each new component into the inherited result object, placed by the
 * layout's component order, with the base offset added back to the first.
 */
package de.cybenix.store.triples.quad;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.bitvector.Cursor;
import de.cybenix.bitvector.IndexedSequence;
import de.cybenix.bitvector.SingleValueCursor;
import de.cybenix.index.iter.EmptyIterator;
import de.cybenix.index.iter.TripleRangeIterator;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class TripleIterator<T extends OrderedQuad> extends TripleRangeIterator {

    /**
     * Same object as query, which is the caller's quad, so the subject shift in the constructor
     * changes the caller's instance.
     */
    protected OrderedQuad source;
    protected SortOrder layout;
    protected IndexedSequence tree;
    protected Cursor objectCursor;
    protected long startPosition;
    protected long objectValue;

    public TripleIterator(OrderedIndex index, OrderedQuad query, Supplier<T> constructor) {
        super(constructor);
        this.objectCursor = EmptyIterator.empty();
        this.firstIndex = index.bitCursor();
        this.secondIndex = index.blockCursor();
        this.tree = index.getIndexPair();
        this.order = index.getTripleFormat();
        this.layout = index.getSortOrder();
        this.query = query;
        this.source = query;
        this.baseTimestamp = index.getBaseOffset();

        // Zero means unbound and is left as is; a bound subject of 105 with base 100 becomes 5,
        // and nextQuad adds the 100 back.
        if (this.query.getSubject() > 0L) {
            this.query.setSubject(this.query.getSubject() - this.baseTimestamp);
        }

        this.initCursors();
        // When initRanges reports no match, only the innermost cursor is emptied here.
        if (this.initRanges()) {
            this.initRemainder();
        } else {
            this.objectCursor = EmptyIterator.empty();
        }

    }

    /**
     * Sets up no index or ranges, so subclasses using it, like EmptyTripleIterator, override
     * hasNext and nextQuad.
     */
    protected TripleIterator(Supplier<T> constructor) {
        super(constructor);
        this.objectCursor = EmptyIterator.empty();
    }

    protected void initRemainder() {
        // These narrowing steps apply only when the first component is bound to a single value.
        if (this.firstRange instanceof SingleValueCursor) {
            if (this.source.getObject() == 0L) {
                long start = this.thirdRange.getStart();
                // The end is inclusive: start 10 with length 3 gives the range 10 to 12.
                long end = start + this.thirdRange.getLength() - 1L;
                this.objectCursor = this.tree.rangeCursor(start, end);
                return;
            }

            if (this.source.getFourth() == 0L) {
                this.objectCursor = this.tree.bucketCursor(this.secondPivot);
                return;
            }

            // A bound fourth value is looked up inside the bucket of secondPivot; a negative
            // result means it is absent and nothing can match.
            this.startPosition = this.tree.findInBucket(this.secondPivot, this.source.getFourth());
            if (this.startPosition < 0L) {
                this.firstRange = EmptyIterator.empty();
                this.secondRange = EmptyIterator.empty();
                this.thirdRange = EmptyIterator.empty();
                this.objectCursor = EmptyIterator.empty();
                return;
            }

            this.thirdRange = new SingleValueCursor(this.query.getObject());
            this.objectCursor = new SingleValueCursor(this.source.getFourth());
        } else {
            this.objectCursor = this.tree.cursor();
        }

        // If any level has nothing to yield, all four are emptied so that hasNext returns false.
        if (!this.firstRange.hasNext() || !this.secondRange.hasNext() || !this.thirdRange.hasNext() || !this.objectCursor.hasNext()) {
            this.firstRange = EmptyIterator.empty();
            this.secondRange = EmptyIterator.empty();
            this.thirdRange = EmptyIterator.empty();
            this.objectCursor = EmptyIterator.empty();
        }

    }

    @Override
    public boolean hasNext() {
        // True while any level still has values, since an outer level can refill the inner ones.
        return this.objectCursor.hasNext() || this.thirdRange.hasNext() || this.secondRange.hasNext() || this.firstRange.hasNext();
    }

    public T nextQuad() {
        if (!this.hasNext()) {
            return null;
        } else {
            // an upper level only advances once the level below it is exhausted
            if (this.objectCursor.isExhausted()) {
                if (this.thirdRange.isExhausted()) {
                    if (this.secondRange.isExhausted()) {
                        this.firstValue = this.firstRange.nextLong() + this.baseTimestamp;
                        ((OrderedQuad) this.result).setComponent(this.layout.getFirstComponent(), this.firstValue);
                    }

                    this.secondValue = this.secondRange.nextLong();
                    ((OrderedQuad) this.result).setComponent(this.layout.getSecondComponent(), this.secondValue);
                }

                this.thirdValue = this.thirdRange.nextLong();
                ((OrderedQuad) this.result).setComponent(this.layout.getThirdComponent(), this.thirdValue);
            }

            this.objectValue = this.objectCursor.nextLong();
            ((OrderedQuad) this.result).setComponent(this.layout.getFourthComponent(), this.objectValue);
            return (T) this.result;
        }
    }

    /**
     * One less than the object cursor's position.
     */
    public long position() {
        return this.objectCursor.getPosition() - 1L;
    }

    /**
     * Pulls every remaining quad into the consumer; the consumer receives the same result object
     * on each call.
     */
    public void drain(Consumer<OrderedQuad> consumer) {
        Objects.requireNonNull(consumer);

        while(this.hasNext()) {
            consumer.accept(this.nextQuad());
        }

    }

    @Override
    public IdTriple nextTriple() {
        // Both accessors delegate to nextQuad, returning null once the iterator is exhausted.
        return this.nextQuad();
    }

    @Override
    public Object next() {
        return this.nextQuad();
    }
}
