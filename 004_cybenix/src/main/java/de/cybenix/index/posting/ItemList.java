/*
 * Pairs each added item with an integer code stored at the same position, keeping the codes in a
 * packed sequence whose bit width is fixed by maxValue at construction.
 */
package de.cybenix.index.posting;

import de.cybenix.bitvector.CompactIntSequence;

import java.util.ArrayList;

public class ItemList<E> {
	private CompactIntSequence bits;
	private ArrayList<E> items;
	
	private ItemList() {
	}
	
	public ItemList(int maxValue) {
		// Bit width is floor(log2(maxValue)) + 1; for maxValue 100 that is 7 bits.
		int range = Integer.SIZE - Integer.numberOfLeadingZeros(maxValue);
		bits = new CompactIntSequence((byte) range);
		items = new ArrayList<>();
	}
	
	/**
	 * Both lists are appended together, so getCode and getItem with the same position refer to the
	 * same pair.
	 */
	public void add(E item, int value) {
		bits.add(value);
		items.add(item);
	}
	
	public long getCode(int position) {
		return bits.get(position);
	}
	
	public E getItem(int position) {
		return items.get(position);
	}
	
	public ArrayList<E> getItems() {
		return items;
	}
}
