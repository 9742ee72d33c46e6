/*
 * Steps through a CompactIntSequence from position 0 up to its size, which is reread on each
 * check. Each value comes from get, so any offset is added.
 */
package de.cybenix.bitvector;

import java.util.PrimitiveIterator;

public class CompactIntSequenceIterator implements PrimitiveIterator.OfLong {
	
	private CompactIntSequence sequence;
	private long index = 0;
	
	public CompactIntSequenceIterator(CompactIntSequence seq) {
		this.sequence = seq;
	}

	@Override
	public boolean hasNext() {
		return this.index < sequence.getSize();
	}

	@Override
	public long nextLong() {
		return sequence.get(index++);
	}

}
