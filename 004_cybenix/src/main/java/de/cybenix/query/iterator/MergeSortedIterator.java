/*
 * Runs the same anti-join over plain triples. The other iterators are merged with Guava's
 * Iterators.mergeSorted, using the TripleOrder as the comparator. The left triples are then
 * scanned against that merged stream, and any whose subject and object equal the current merged
 * head are skipped. For PSO the comparison goes by subject then object, and for POS by object then
 * subject; the predicate is never compared. Returned triples share one reused result whose
 * predicate comes from the first left triple.
 */
package de.cybenix.query.iterator;

import com.google.common.collect.Iterators;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;

import java.util.Iterator;
import java.util.List;

/**
 * Returns the triples of the left iterator whose subject and object do not occur in the merged other iterators.
 */
public class MergeSortedIterator implements Iterator {

    private final Iterator<? extends IdTriple> left;

    private final Iterator<? extends IdTriple> merged;

    private final IdTriple result = new IdTriple();

    private final TripleOrder order;

    private IdTriple otherCurrent;

    /**
     * Starts as a fresh triple rather than null, so init can read its predicate even when the left
     * side is empty.
     */
    private IdTriple current = new IdTriple();

    private boolean hasMore = true;

    private boolean hasRight = true;

    public MergeSortedIterator(Iterator<? extends IdTriple> left,
                               List<Iterator<? extends IdTriple>> others,
                               TripleOrder order) {
        if (!order.equals(TripleOrder.PSO) && !order.equals(TripleOrder.POS)) {
            throw new IllegalArgumentException("Has to be PSO or POS triple component order.");
        }

        this.merged = Iterators.mergeSorted(others, order);
        this.left = left;
        this.order = order;

        init();
    }

    private void init() {
        if (this.merged.hasNext()) {
            this.otherCurrent = this.merged.next();
        } else {
            this.hasRight = false;
        }

        // The scan must compare fields in the same sequence the inputs are sorted by; otherwise
        // the forward-only walk would pass over matches.
        if (order.equals(TripleOrder.PSO)) {
            advanceBySubject();
        } else {
            advanceByObject();
        }

        if (current.getPredicate() != 0) {
            this.result.setPredicate(current.getPredicate());
        }
    }

    /**
     * Reads the next left triple and moves the merged head forward until it lies past the left
     * triple in object-then-subject order; on an exact match both sides step and the new pair is
     * compared. With left objects 2,3 and merged head object 2 (same subject), the first matches,
     * left moves to object 3 and merged moves on, and the object-3 triple is kept once the head is
     * greater or exhausted.
     */
    private void advanceByObject() {
        if (left.hasNext()) {
            this.current = left.next();

            while (this.hasRight) {

                if (current.getObject() < otherCurrent.getObject() ||
                        (current.getObject() == otherCurrent.getObject() &&
                                current.getSubject() < otherCurrent.getSubject())) {
                    return;
                } else if (current.getSubject() == otherCurrent.getSubject() &&
                        current.getObject() == otherCurrent.getObject()) {

                    // If the last left triple matches, hasMore becomes false and nothing more is
                    // emitted.
                    if (left.hasNext()) {
                        this.current = left.next();
                        advanceRight();
                    } else {
                        this.hasMore = false;
                        return;
                    }
                } else {
                    advanceRight();
                }
            }
        } else {
            this.hasMore = false;
        }
    }

    /**
     * Mirror of advanceByObject that compares subject first and object second, for PSO order.
     */
    private void advanceBySubject() {
        if (left.hasNext()) {
            this.current = left.next();

            while (this.hasRight) {

                if (current.getSubject() < otherCurrent.getSubject() ||
                        (current.getSubject() == otherCurrent.getSubject() &&
                                current.getObject() < otherCurrent.getObject())) {
                    return;
                } else if (current.getObject() == otherCurrent.getObject() &&
                        current.getSubject() == otherCurrent.getSubject()) {

                    if (left.hasNext()) {
                        this.current = left.next();
                        advanceRight();
                    } else {
                        this.hasMore = false;
                        return;
                    }
                } else {
                    advanceRight();
                }
            }
        } else {
            this.hasMore = false;
        }
    }

    private void advanceRight() {
        if (this.merged.hasNext()) {
            this.otherCurrent = this.merged.next();
        } else {
            // With hasRight false the loops stop comparing, so every remaining left triple passes.
            this.otherCurrent.setSubject(Long.MAX_VALUE);
            this.otherCurrent.setObject(Long.MAX_VALUE);
            this.hasRight = false;
        }
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    public IdTriple nextTriple() {
        // Only subject and object are copied; the predicate set in init stays the same for all
        // results.
        result.setSubject(current.getSubject());
        result.setObject(current.getObject());

        if (order.equals(TripleOrder.PSO)) {
            advanceBySubject();
        } else {
            advanceByObject();
        }

        return result;
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
