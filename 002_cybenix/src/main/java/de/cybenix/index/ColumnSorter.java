/*
 * Stores integer rows column by column and sorts a permutation of row indices, leaving the column
 * data in insertion order. Callers set each column with setPending, commit the row with addRow,
 * and call sortByColumns before reading rows through iterator.
 */
package de.cybenix.index;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.Iterator;

/**
 * Rows of integers, can be sorted by columns.
 */
public class ColumnSorter {
    final IntArrayList[] columns;
    private final int[] pendingValues;
    /**
     * Row indices that sorting permutes. Its length is fixed at estimatedSize, so at most that
     * many rows can be added.
     */
    final int[] order;
    int rowCount = 0;

    public ColumnSorter(int columns, int estimatedSize) {
        assert columns>0;
        this.columns = new IntArrayList[columns];
        this.pendingValues = new int[columns];
        for (int i = 0; i < columns; i++) {
            this.columns[i] = new IntArrayList(estimatedSize);
        }
        order = new int[estimatedSize];
    }

    public void setPending(int column, int value){
        pendingValues[column] = value;
    }

    public void addRow(){
        for (int col = 0; col < columns.length; col++) {
            columns[col].add(pendingValues[col]);
        }
        // The array index is evaluated before the increment, so the first row stores order[0] = 0
        // and the second stores order[1] = 1.
        order[rowCount] = rowCount++;
    }

    public void sortByColumns(int[] orderBy){

        assert orderBy.length==columns.length;
        // Only the first rowCount indices are sorted, by orderBy[0]'s column first and later
        // columns on ties. With orderBy {1,0}, rows (5,2) and (3,2) tie on column 1, and (3,2)
        // comes first.
        IntArrays.parallelQuickSort(order, 0, rowCount, (idx1, idx2) -> {
            int comparison = 0;
            for (int i = 0; i < columns.length; i++) {
                comparison = Integer.compare(columns[orderBy[i]].getInt(idx1), columns[orderBy[i]].getInt(idx2));
                if(comparison!=0) return comparison;
            }
            return comparison;
        });

    }

    public Iterator<int[]> iterator(){
        return new RowIterator(this);
    }
}
