package de.cybenix.bitvector;

/**
 * Cursor implementation for ranges of auto-incrementing integers,
 * starting from 1 and up to the given `last` value.
 * 
 * This corresponds to indices in a simple integer array.
 * 
 *
 */
public class RangeCursor implements Cursor {
	
	/**
	 * Yields 1..last; last 0 or less gives an empty cursor.
	 */
	long current = 1;
	long last;

	public RangeCursor(long last) {
		this.last = last;
	}

	@Override
	public boolean hasNext() {
		return this.current <= last;
	}

	@Override
	public long nextLong() {
		return this.current++;
	}

	@Override
	public boolean isExhausted() {
		return this.current > last;
	}

	@Override
	public boolean isAtLast() {
		// True when the next value returned will be last.
		return this.current == last;
	}

	@Override
	public long getPosition() {
		// Number of values returned so far.
		return this.current - 1;
	}

	@Override
	public long getStart() {
		return 0;
	}

	@Override
	public long getLength() {
		return last;
	}

	@Override
	public void skipToEnd() {
		current = last+1;
	}

}
