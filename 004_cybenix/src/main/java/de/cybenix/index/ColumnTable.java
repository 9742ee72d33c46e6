/*
 * Collects integer rows column by column and hands them back in a sorted order without moving the
 * stored values. Callers fill a shared row buffer with set and commit it with addRow. They may
 * then call sortBy, which permutes only the order array, and read rows through iterator, which
 * follows that array.
 */
package de.cybenix.index;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.Iterator;

public class ColumnTable {


    final IntArrayList[] table;
    /**
     * Staging buffer for the next row; values stay until overwritten, so a column that is not set
     * again repeats its previous value.
     */
    final private int[] row;
    final int[] order;
    int size = 0;


    public ColumnTable(int columnCount, int rowCount) {
        assert columnCount > 0;
        table = new IntArrayList[columnCount];
        row = new int[columnCount];
        for (int i = 0; i < columnCount; i++)
            table[i] = new IntArrayList(rowCount);
        order = new int[rowCount];
    }

    public void set(int columnIndex, int value) {
        row[columnIndex] = value;
    }

    public void addRow() {
        for (int i = 0; i < table.length; i++) {
            table[i].add(row[i]);
        }
        // The index is read before the increment, so each new row k gets order[k] = k; adding more
        // than rowCount rows throws ArrayIndexOutOfBoundsException.
        order[size] = size++;
    }

    public void sortBy(int[] columns) {
        assert columns.length == table.length;
        // Only the order permutation is sorted, comparing columns in the given priority; for
        // example, columns {2, 0, 1} compares column 2 first and falls back to columns 0 and 1 on
        // ties.
        IntArrays.parallelQuickSort(order, 0, size, (i1, i2) -> {
            int r = 0;
            for (int i = 0; i < table.length; i++) {
                r = Integer.compare(table[columns[i]].getInt(i1), table[columns[i]].getInt(i2));
                if (r != 0) {
                    return r;
                }
            }
            return r;
        });
    }

    public Iterator<int[]> iterator() {
        return new ColumnTableIterator(this);
    }
}
