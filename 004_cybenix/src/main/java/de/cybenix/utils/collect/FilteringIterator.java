package de.cybenix.utils.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public class FilteringIterator<T> implements Iterator<T> {
	private final Iterator<T> source;
	private final Predicate<T> filter;
	/**
	 * Holds an item that passed the filter but has not been returned yet; hasItem tells whether
	 * an item is held.
	 */
	private T nextItem;
	private boolean hasItem;

	public FilteringIterator(Iterator<T> source, Predicate<T> filter) {
		this.source = source;
		this.filter = filter;
	}

	@Override
	public boolean hasNext() {
		// hasNext advances the source to find the next match, so the source runs ahead of the next
		// calls.
		if(hasItem) {
			return true;
		}

		while(source.hasNext()) {
			T t = source.next();
			if(filter.test(t)) {
				nextItem = t;
				hasItem = true;
				return true;
			}
		}

		return false;
	}

	@Override
	public T next() {
		if(this.hasNext()) {
			T t = nextItem;
			nextItem = null;
			hasItem = false;
			return t;
		}
		throw new NoSuchElementException();
	}
}
