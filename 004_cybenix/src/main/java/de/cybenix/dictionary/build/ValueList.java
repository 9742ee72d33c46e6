/*
 * Keeps elements in insertion order, each wrapped in a Slot that carries a long value starting at
 * zero. Elements are addressed by a long index narrowed to int.
 */
package de.cybenix.dictionary.build;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that stores a long value together with each element value.
 */
public class ValueList<E>
{
	final List slots;

	public ValueList(final long capacity)
	{
		// A capacity above Integer.MAX_VALUE is rejected because ArrayList indexes are int.
		if (capacity > Integer.MAX_VALUE)
		{
			throw new IllegalArgumentException("This mapping class does not support more than 2G entries");
		}
		slots = new ArrayList((int) capacity);
	}

	public void add(final E value)
	{
		slots.add(new Slot(this, value));
	}

	public void setValue(final long index, final long value)
	{
		final Slot slot = (Slot) slots.get((int) index);
		slot.value = value;
	}

	public long getValue(final long index)
	{
		final Slot slot = (Slot) slots.get((int) index);
		return slot.value;
	}

	public E getObject(final long index)
	{
		final Slot slot = (Slot) slots.get((int) index);
		// Unchecked cast; within this class only add writes slots, and it stores E values.
		return (E) slot.object;
	}

	public long size()
	{
		return slots.size();
	}
}
