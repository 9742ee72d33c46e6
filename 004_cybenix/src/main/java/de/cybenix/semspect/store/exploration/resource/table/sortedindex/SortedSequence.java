package de.cybenix.semspect.store.exploration.resource.table.sortedindex;

import de.cybenix.rdf.SortDirection;

import it.unimi.dsi.fastutil.ints.IntArrayList;

/**
 * Resources sorted by the values of one property: those with a value in value order, and those
 * without a value, which always come last.
 */
public class SortedSequence {

    private final IntArrayList withValue;
    private final IntArrayList withoutValue;
    private final SortDirection order;

    public SortedSequence(IntArrayList withValue, IntArrayList withoutValue, SortDirection order) {
        this.withValue = withValue;
        this.withoutValue = withoutValue;
        this.order = order;
    }

    /**
     * The row order: resources with a value, reversed for a descending order, then the others.
     */
    public IntArrayList toRowIndices() {
        IntArrayList rows = new IntArrayList(withValue.size() + withoutValue.size());
        if (SortDirection.DESCENDING.equals(order)) {
            for (int i = withValue.size() - 1; i >= 0; i--) {
                rows.add(withValue.getInt(i));
            }
        } else {
            rows.addAll(withValue);
        }
        rows.addAll(withoutValue);
        return rows;
    }
}
