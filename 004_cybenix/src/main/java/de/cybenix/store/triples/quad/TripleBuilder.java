/*
 * Packs quads, already sorted in the builder's order, into three compact columns with one boundary
 * bit vector per column, and produces an OrderedIndex from finish. The first component is not
 * stored: after subtracting offset it must grow by exactly one per new group, so the columns hold
 * the predicate, object and fourth value. append compares each quad with the previous accepted one
 * to find the level where a new group starts. Each column gains a boundary bit whenever it gains
 * an entry, true when the previous entry closed its parent group and false otherwise. finish is
 * called after the last quad; it closes the open groups and compacts the columns.
 */
package de.cybenix.store.triples.quad;

import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.bitvector.BlockBitVector;
import de.cybenix.bitvector.CompactIntSequence;

import java.util.Iterator;

/**
 * Builder to construct an immutable OrderedIndex
 *
 */
public class TripleBuilder {
    private final CompactIntSequence subjectColumn;
    private final CompactIntSequence predicateColumn;
    private final CompactIntSequence objectColumn;
    private final BlockBitVector subjectBoundaries;
    private final BlockBitVector predicateBoundaries;
    private final BlockBitVector objectBoundaries;
    private final SortOrder order;
    /**
     * Scratch quad reused by addAll for reordering, so the input quads are never modified.
     */
    private final OrderedQuad current;
    private final long offset;
    private long count = 0L;
    private long lastSubject = 0L;
    private long lastPredicate = 0L;
    private long lastObject = 0L;
    /**
     * Holds the fourth value of the previous accepted quad.
     */
    private long lastSubjectValue = 0L;
    private long subject;
    private long predicate;
    private long object;
    private long value;
    private OrderedQuad currentTriple;

    public TripleBuilder(SortOrder order, byte first, byte second, byte third, long offset) {
        this.order = order;
        this.subjectColumn = new CompactIntSequence(first);
        this.predicateColumn = new CompactIntSequence(second);
        this.objectColumn = new CompactIntSequence(third);
        this.subjectBoundaries = new BlockBitVector();
        this.predicateBoundaries = new BlockBitVector();
        this.objectBoundaries = new BlockBitVector();
        this.offset = offset;
        this.current = new OrderedQuad();
    }

    /**
     * Copies each quad into current and reorders it from SPO into the builder's order before
     * appending.
     */
    public void addAll(Iterator<OrderedQuad> quads) {
        while(quads.hasNext()) {
            this.currentTriple = quads.next();
            this.current.set(this.currentTriple.getSubject(), this.currentTriple.getPredicate(), this.currentTriple.getObject(), this.currentTriple.getFourth());
            SortOrder.reorder(this.current, SortOrder.SPO, this.order);
            this.subject = this.current.getSubject() - this.offset;
            this.predicate = this.current.getPredicate();
            this.object = this.current.getObject();
            this.value = this.current.getFourth();
            this.append();
            ++this.count;
        }
    }

    /**
     * Takes the quad without reordering, so the caller must already supply it in the builder's
     * order.
     */
    public void add(OrderedQuad quad) {
        this.subject = quad.getSubject() - this.offset;
        this.predicate = quad.getPredicate();
        this.object = quad.getObject();
        this.value = quad.getFourth();
        this.append();
        ++this.count;
    }

    private void append() {
        // exact duplicates of the previous quad are skipped
        if (this.subject != this.lastSubject || this.predicate != this.lastPredicate || this.object != this.lastObject || this.value != this.lastSubjectValue) {
            // Zero in the first three components is rejected; the fourth value may be zero.
            if (this.subject != 0L && this.predicate != 0L && this.object != 0L) {
                // The first entry gets no boundary bits, because each bit records how the previous
                // entry ended.
                if (this.count == 0L) {
                    this.subjectColumn.add(this.predicate);
                    this.predicateColumn.add(this.object);
                    this.objectColumn.add(this.value);
                } else if (this.subject != this.lastSubject) {
                    // The first component must step by exactly one: after a last value of 3, only
                    // 4 is accepted, and 5 throws.
                    if (this.subject != this.lastSubject + 1L) {
                        throw new IllegalStateException("Upper level must be increasing and correlative.");
                    }

                    // With subjects 1, 1, 2 and predicates 5, 7, 5, subjectBoundaries receives
                    // false, then true, and finish adds true. Each of the three entries thus marks
                    // whether it ends its subject's group.
                    this.subjectBoundaries.append(true);
                    this.subjectColumn.add(this.predicate);
                    this.predicateBoundaries.append(true);
                    this.predicateColumn.add(this.object);
                    this.objectBoundaries.append(true);
                    this.objectColumn.add(this.value);
                } else if (this.predicate != this.lastPredicate) {
                    if (this.predicate < this.lastPredicate) {
                        throw new IllegalStateException("Middle level must be increasing for each parent.");
                    }

                    this.subjectBoundaries.append(false);
                    this.subjectColumn.add(this.predicate);
                    this.predicateBoundaries.append(true);
                    this.predicateColumn.add(this.object);
                    this.objectBoundaries.append(true);
                    this.objectColumn.add(this.value);
                } else if (this.object != this.lastObject) {
                    if (this.object < this.lastObject) {
                        throw new IllegalStateException("Lower level must be increasing for each parent.");
                    }

                    this.predicateBoundaries.append(false);
                    this.predicateColumn.add(this.object);
                    this.objectBoundaries.append(true);
                    this.objectColumn.add(this.value);
                } else {
                    // An equal value cannot reach this point, since a full duplicate was skipped
                    // above, so any accepted value here is strictly greater.
                    if (this.value < this.lastSubjectValue) {
                        throw new IllegalStateException("Lower level must be increasing for each parent.");
                    }

                    this.objectBoundaries.append(false);
                    this.objectColumn.add(this.value);
                }

                // Only accepted quads become the comparison basis; skipped duplicates leave these
                // unchanged.
                this.lastSubject = this.subject;
                this.lastPredicate = this.predicate;
                this.lastObject = this.object;
                this.lastSubjectValue = this.value;
            } else {
                throw new IllegalStateException("None of the components of a triple can be null");
            }
        }
    }

    public OrderedIndex finish() {
        // Closes the last group at every level; an empty builder gets no bits at all.
        if (this.count > 0L) {
            this.subjectBoundaries.append(true);
            this.predicateBoundaries.append(true);
            this.objectBoundaries.append(true);
        }

        this.subjectColumn.optimize();
        this.predicateColumn.optimize();
        this.objectColumn.optimize();
        // Passes offset along, since stored first components are relative to it.
        return new OrderedIndex(this.subjectColumn, this.predicateColumn, this.objectColumn, this.subjectBoundaries, this.predicateBoundaries, this.objectBoundaries, this.order, this.offset);
    }
}
