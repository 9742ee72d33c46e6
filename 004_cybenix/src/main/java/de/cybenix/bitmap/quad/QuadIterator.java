/*
 * Iterates a TemporaryQuadruples table in its current row order, grouping consecutive rows with
 * equal subject, predicate and object. It skips all-zero rows: slots past the filled rows stay 0
 * because the arrays are sized to capacity. Within a group, rows with graph 0 are suppressed
 * whenever a positive graph is present.
 */
package de.cybenix.bitmap.quad;

import java.util.Iterator;
import java.util.NoSuchElementException;

class QuadIterator implements Iterator {

    final TemporaryQuadruples owner;
    private final int size;
    private int position;
    private int groupStart;
    private int groupEnd;
    private boolean hasZeroCount;
    private boolean hasPositiveCount;
    private OrderedQuad nextQuad;
    private OrderedQuad buffer;

    public QuadIterator(TemporaryQuadruples table){
        this.owner = table;
        // The order array has capacity length, so it can cover unused rows; they are filtered out
        // because their subject is 0.
        size = owner.order.length;

        position = 0;
        groupStart = 0;
        groupEnd = 0;
        nextQuad = null;

        buffer = new OrderedQuad();

        // Moves past leading unused rows so that position starts at real data.
        skipEmptyGroups();

    }

    @Override
    public boolean hasNext(){
        if (nextQuad != null) return true;
        nextQuad = computeNext();
        return nextQuad != null;
    }

    @Override
    public Object next(){
        return nextQuad();
    }

    public OrderedQuad nextQuad(){
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        OrderedQuad result = nextQuad;
        nextQuad = null;
        return result;
    }

    /**
     * Walks groups of rows with equal subject, predicate and object. Rows with graph 0 are
     * dropped from groups that also hold positive graph values; if skipping is enabled,
     * groups holding only positive graph values are dropped entirely.
     */
    private OrderedQuad computeNext(){

        while(true){

            if(groupStart < groupEnd){
                // Example with skipRetractions on: a group with graphs {0, 5} yields only the 5
                // row, {0} yields the 0 row, and {5} yields nothing.
                int row = owner.order[groupStart++];
                int graph = owner.graphs[row];
                if(hasPositiveCount && graph == 0) {
                    continue;
                }
                // The same buffer object is returned on every call, so callers must copy or
                // consume a quad before asking for the next one.
                buffer.setSubject(owner.subjects[row]);
                buffer.setPredicate(owner.predicates[row]);
                buffer.setObject(owner.objects[row]);
                buffer.setFourth(graph);
                return buffer;
            }

            if (position >= size) {
                return null;
            }

            int startRow = owner.order[position];

            int subject = owner.subjects[startRow];

            // Unused rows can also appear mid-stream, depending on the sort order, so they are
            // skipped here as well.
            if (subject == 0){
                skipEmptyGroups();
                if (position >= size) {
                    return null;
                }
                continue;
            }

            int predicate = owner.predicates[startRow];
            int object = owner.objects[startRow];
            hasZeroCount = false;
            hasPositiveCount = false;
            // Scans ahead to the end of the run of equal triples, recording whether graph 0 and
            // positive graphs occur.
            groupEnd = position;
            while (groupEnd < size) {
                int candidate = owner.order[groupEnd];
                if (owner.subjects[candidate] != subject ||
                        owner.predicates[candidate] != predicate ||
                        owner.objects[candidate] != object) {
                    break;
                }
                int graph = owner.graphs[candidate];
                if (graph == 0) {
                    hasZeroCount = true;
                }
                if(graph > 0) {
                    hasPositiveCount = true;
                }
                groupEnd++;
            }

            // Jumps past the whole group without yielding any of its rows.
            if(owner.skipRetractions && hasPositiveCount && !hasZeroCount){
                position = groupEnd;
                groupStart = groupEnd;
                continue;
            }

            // Rows from groupStart to groupEnd are yielded one by one on the following loop
            // passes.
            groupStart = position;
            position = groupEnd;
        }
    }

    private void skipEmptyGroups(){
        while(position < size && owner.subjects[owner.order[position]] == 0){
            position++;
        }
    }

}
