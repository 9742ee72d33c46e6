package de.cybenix.util;

import java.util.PrimitiveIterator;

/**
 * An iterator over no elements.<br>
 * A single shared instance serves all iterations over the empty set.
 */
class EmptyLongIterator implements PrimitiveIterator.OfLong {

	@Override public boolean hasNext() {
		return false;
	}

	@Override public long nextLong() {
		// Returns 0 instead of throwing, so callers must check hasNext first.
		return 0;
	}

}
