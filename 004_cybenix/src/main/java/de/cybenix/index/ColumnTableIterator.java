package de.cybenix.index;

import java.util.Iterator;

/**
 * Yields rows in the order given by the table's permutation.
 */
class ColumnTableIterator implements Iterator<int[]> {

    final ColumnTable table;
    private final int[] current;
    private int position;

    ColumnTableIterator(ColumnTable table) {
        this.table = table;
        current = new int[table.table.length];
        position = 0;
    }

    @Override
    public boolean hasNext() {
        return position < table.size;
    }

    /**
     * Returns the same array on every call, overwritten in place. Callers must copy it to keep a
     * row.
     */
    public int[] nextRow() {
        for (int i = 0; i < table.table.length; i++)
            current[i] = table.table[i].getInt(table.order[position]);
        ++position;
        return current;
    }

    /**
     * Returns the next element in the iteration.
     *
     * @return the next element in the iteration
     * @throws NoSuchElementException if the iteration has no more elements
     */
    @Override
    public int[] next() {
        return this.nextRow();
    }
}
