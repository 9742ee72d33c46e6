/*
 * Presents one fixed value as a Cursor. count goes from 0 to 1 when nextLong returns the value or
 * skipToEnd passes it; hasNext and isAtLast both test count == 0.
 */
package de.cybenix.bitvector;

/**
 * Cursor implementation for a single value.
 * 
 *
 */
public class SingleValueCursor implements Cursor {
	
	private final long value;
	private int count = 0;
	
	public SingleValueCursor(long value) {
		this.value = value;
	}

	@Override
	public boolean isExhausted() {
		return true;
	}

	@Override
	public boolean isAtLast() {
		return this.count == 0;
	}

	@Override
	public long getPosition() {
		return this.count;
	}

	@Override
	public long getStart() {
		return 0;
	}

	@Override
	public long getLength() {
		return 1;
	}

	@Override
	public void skipToEnd() {
		this.count = 1;
	}

	@Override
	public boolean hasNext() {
		return count == 0;
	}

	@Override
	public long nextLong() {
		// hasNext is not checked here, so further calls return the same value again and push
		// getPosition past 1.
		count++;
		return this.value;
	}

}
