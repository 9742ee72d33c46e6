package de.cybenix.semspect.server.core.util;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.Set;

/**
 * A helper class that keeps track of a set of objects. Newly added objects are located in the set as long as they are
 * not explicitly removed again.
 */
public class FlagSet<T> {

	private final Set<T> items = CollectionUtils.newSet();

	/**
	 * Passing true adds the item and false removes it; repeating a call with the same value leaves
	 * the set unchanged.
	 */
	public void setMember(T item, boolean value) {

		if (value) {
			items.add(item);
		} else {
			items.remove(item);
		}
	}

	public boolean contains(T item) {
		return items.contains(item);
	}

	public void addAll(FlagSet<T> other) {
		items.addAll(other.items);
	}

}
