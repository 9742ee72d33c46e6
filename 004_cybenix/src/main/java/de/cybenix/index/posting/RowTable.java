/*
 * Holds an integer table column by column. Values written with set fill a pending row, and addRow
 * appends that row to every column. order holds row indices, which sort permutes and RowIterator
 * follows.
 */
package de.cybenix.index.posting;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.Iterator;

public class RowTable {
	final IntArrayList[] columns;
	private final int[] pending;
	final int[] order;
	int rowCount = 0;
	
	public RowTable(int columns, int maxRows) {
		assert columns > 0;
		this.columns = new IntArrayList[columns];
		this.pending = new int[columns];
		for (int i=0; i<columns; i++) this.columns[i] = new IntArrayList(maxRows);
		this.order = new int[maxRows];
	}
	
	public void set(int columnIndex, int value) {
		this.pending[columnIndex] = value;
	}
	
	public void addRow() {
		for (int i=0; i<columns.length; i++) {
			columns[i].add(pending[i]);
		}
		// The index is evaluated before the post-increment, so this stores order[n] = n and then
		// raises rowCount. pending is not cleared, so unset columns repeat the previous row's
		// values. Adding more than maxRows rows overflows order.
		order[rowCount] = rowCount++;
	}
	
	public void sort(int[] ordering) {
		assert ordering.length == columns.length;
		// Sorts the row order first by column ordering[0], then by ordering[1] ...
		// using the first column comparison that is not equal.
		IntArrays.parallelQuickSort(order, 0, rowCount, (i, j) -> {
			int t = 0;
			for (int k = 0; k < columns.length; k++) {
				t = Integer.compare(columns[ordering[k]].getInt(i),
						columns[ordering[k]].getInt(j));
				if (t != 0) return t;
			}
			// Rows that are equal in every column compare as 0.
			return t;
		});
	}
	
	public Iterator<int[]> iterator() {
		return new RowIterator(this);
	}
}
