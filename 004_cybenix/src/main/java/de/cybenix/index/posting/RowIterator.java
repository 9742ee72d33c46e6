/*
 * Walks a RowTable's rows in the order given by its order permutation, copying each row's column
 * values into a single reused buffer.
 */
package de.cybenix.index.posting;

import java.util.Iterator;

class RowIterator implements Iterator<int[]> {
	private final int[] buffer;
	private int cursor;
	final RowTable table;
	
	RowIterator(RowTable table) {
		this.table = table;
		this.buffer = new int[table.columns.length];
		this.cursor = 0;
	}
	
	@Override
	public boolean hasNext() {
		return cursor < table.rowCount;
	}
	
	public int[] nextRow() {
		for (int i = 0; i < table.columns.length; i++) {
			buffer[i] = table.columns[i].getInt(table.order[cursor]);
		}
		cursor++;
		// The same array is returned on every call, so a caller that keeps a row must copy it
		// before calling again.
		return buffer;
	}

	@Override
	public int[] next() {
		return nextRow();
	}
}
