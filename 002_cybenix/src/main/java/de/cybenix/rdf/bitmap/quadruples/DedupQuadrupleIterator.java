/*
 * Reads a QuadrupleTable's rows in sorted order and merges adjacent rows that share subject,
 * predicate and object. A merge happens when the earlier row has graphCount 0 and the later one a
 * positive graphCount, and the later row is kept. One lookahead row is held in `next`, and two
 * Annotation objects alternate, so each returned Annotation is overwritten by the following call.
 */
package de.cybenix.rdf.bitmap.quadruples;

import java.util.Iterator;

public class DedupQuadrupleIterator implements Iterator {

    private int position;
    private Annotation current, next, swap;
    final QuadrupleTable table;

    public DedupQuadrupleIterator(QuadrupleTable table) {
        this.table = table;
        position = 0;
        current = new Annotation();
        next = new Annotation();
        // skip unused rows (subject value is 0)
        while (position < table.order.length && table.subjects[table.order[position]] == 0) {
            position++;
        }
        advance();
    }

    /**
     * Rotates the lookahead into current, then reads rows until one cannot be merged into current.
     * next becomes null once the table is exhausted, which ends hasNext.
     */
    private void advance() {
        swap = current;
        current = next;
        next = swap;
        if (position == table.order.length) {
            next = null;
            return;
        }
        while (position < table.order.length) {
            next.setSubject(table.subjects[table.order[position]]);
            next.setPredicate(table.predicates[table.order[position]]);
            next.setObject(table.objects[table.order[position]]);
            next.setGraph(table.graphs[table.order[position]]);
            position++;
            if (next.graphCount > 0 && current.graphCount == 0) {
                if (next.getSubject() == current.getSubject() &&
                        next.getObject() == current.getObject() &&
                        next.getPredicate() == current.getPredicate()) {
                    swap = current;
                    current = next;
                    next = swap;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        next = null;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    public Annotation nextQuadruple() {
        advance();
        return current;
    }

    @Override
    public Object next() {
        return nextQuadruple();
    }
}
