package de.cybenix.bitvector;

import java.util.PrimitiveIterator;

/**
 * Cursor interface, for computing the next value.
 * 
 */
public interface Cursor extends PrimitiveIterator.OfLong {

	public boolean isExhausted();
	
	public boolean isAtLast();
	
	public long getPosition();
	
	public long getStart();
	
	/**
	 * Number of values the cursor covers.
	 */
	public long getLength();
	
	/**
	 * Skips the remaining values.
	 */
	public void skipToEnd();

}
