/*
 * Performs an anti-join of two sorted streams. The left quads are walked in order while a
 * MergeCursor merges the right iterators in that same order. A left quad is returned only when no
 * right quad equals it on every non-predicate component of the order. Both sides must be sorted by
 * the given PSO or POS order for this forward-only scan to work. One result quad is reused, and
 * its predicate is taken from the first left quad.
 */
package de.cybenix.query.iterator;

import de.cybenix.bitmap.quad.OrderComponent;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.List;

/**
 * Returns the quads of the left iterator whose subject and object do not occur in the merged right iterators.
 */
public class MergeJoinIterator implements SizedTripleIterator {

    private final SizedTripleIterator<OrderedQuad> left;

    private final SizedTripleIterator<OrderedQuad> right;

    private final OrderedQuad result = new OrderedQuad();

    private final SortOrder order;

    /**
     * Head of the merged right stream; once the right side runs out, its subject and object are
     * set to Long.MAX_VALUE.
     */
    private OrderedQuad rightCurrent;

    private OrderedQuad leftCurrent = new OrderedQuad();

    /**
     * Also set to false when the last left quad matches a right quad, so that quad is never
     * returned.
     */
    private boolean hasMore = true;

    private boolean hasRight = true;

    public MergeJoinIterator(SizedTripleIterator<OrderedQuad> left,
                             List<SizedTripleIterator<OrderedQuad>> right,
                             SortOrder order) {
        if (!order.equals(SortOrder.PSO) && !order.equals(SortOrder.POS)) {
            throw new IllegalArgumentException("Has to be PSOI or POSI triple component order.");
        }

        this.right = new MergeCursor<>(right, order, OrderedQuad::new);
        this.left = left;
        this.order = order;

        init();
    }

    private void init() {
        if (this.right.hasNext()) {
            this.rightCurrent = this.right.next();
        } else {
            this.hasRight = false;
        }

        advance();

        // A predicate of 0 is left unset. The predicate is read only here, so all returned quads
        // carry the first left quad's predicate.
        if (leftCurrent.getPredicate() != 0) {
            this.result.setPredicate(leftCurrent.getPredicate());
        }
    }

    /**
     * Takes the next left quad and moves the right head forward until the left quad is smaller
     * (keep it) or the right side is exhausted. On equality both sides step and the loop compares
     * the new pair. With left keys 3,4 and right keys 3,6: key 3 matches, so left moves to 4 and
     * right to 6; 4 is smaller and is kept.
     */
    private void advance() {
        if (left.hasNext()) {
            this.leftCurrent = left.next();

            while (this.hasRight) {
                int cmp = compare(leftCurrent, rightCurrent);

                if (cmp < 0) {
                    return;
                } else if (cmp == 0) {
                    if (left.hasNext()) {
                        this.leftCurrent = left.next();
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
        if (this.right.hasNext()) {
            this.rightCurrent = this.right.next();
        } else {
            this.rightCurrent.setSubject(Long.MAX_VALUE);
            this.rightCurrent.setObject(Long.MAX_VALUE);
            this.hasRight = false;
        }
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    public OrderedQuad nextCopy() {
        // The fields are copied before advance, since advance replaces leftCurrent with the
        // source's next element.
        result.setSubject(this.leftCurrent.getSubject());
        result.setObject(this.leftCurrent.getObject());
        result.setFourth(this.leftCurrent.getFourth());

        advance();

        return result;
    }

    public int compare(OrderedQuad a, OrderedQuad b) {

        // Compares component by component in the order's sequence, skipping the predicate; the
        // first difference decides. getCode selects the field of the quad read by get.
        for (int i = 0; i < this.order.getComponents().length; i++) {
            if (!this.order.getComponents()[i].equals(OrderComponent.PREDICATE)) {
                int cmp = Long.compare(a.get(this.order.getComponents()[i].getCode()),
                        b.get(this.order.getComponents()[i].getCode()));

                if (cmp != 0) {
                    return cmp;
                }
            }
        }

        return 0;
    }

    @Override
    public long size() {
        // Reports the left source's size, not the count left after matches are removed.
        return left.size();
    }

    @Override
    public Object next() {
        return nextCopy();
    }
}
