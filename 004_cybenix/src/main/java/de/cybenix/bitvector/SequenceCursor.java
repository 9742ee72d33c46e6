package de.cybenix.bitvector;

/**
 * This class implements a cursor for navigating through
 * a list of values tied to a bit vector. 
 *
 */
public class SequenceCursor implements Cursor {

	private final IndexedSequence indexed;
	private final CompactIntSequence values;
	private final RankSelect bits;

	private long position;
	private long start;

	private final long end;


	/**
	 * Constructs a cursor for navigating
	 * all the values of the list.
	 * 
	 * @param list
	 */
	public SequenceCursor(IndexedSequence list) {
		this.indexed = list;
		this.values = list.getValues();
		this.bits = list.getBitVector();
		this.position = 0;
		// start stays 0, and the range runs to the last bit of the vector.
		this.end = bits.size()-1;
	}


	public SequenceCursor(IndexedSequence indexed,
			long start, long end) {
		this.indexed = indexed;
		this.values = indexed.getValues();
		this.bits = indexed.getBitVector();
		this.start= start;
		this.position = start;
		this.end = end;
	}	


	public boolean hasNext() {
		return this.position <= this.end;
	}


	public long nextLong() {
		// Returns -1 past the end instead of throwing.
		if(this.position > this.end) { return -1; } 
		return values.get(this.position++);
	}


	/**
	 * position - 1 is read only when position is positive, thanks to the short-circuit. A set
	 * marker there means the last value of a bucket was just consumed.
	 */
	public boolean isExhausted() {
		//at initial position
		return this.position == 0
				//at the end of vector OR
				|| this.position >= this.bits.size()
				//at the end of a group, i.e. the previous group marker is set
				|| this.bits.get(this.position-1);
	}


	public boolean isAtLast() {
		//at a group change marker 
		return this.bits.get(this.position);
	}


	public long getPosition() {
		return this.position;
	}


	public long getStart() {
		return this.start;
	}


	public long getLength() {
		return this.end+1-this.start;
	}


	/**
	 * Skips all values up to and including the next group marker.
	 * If there is no further marker, the cursor moves past its end.
	 */
	public void skipToEnd() {
		// Finds the first marker at or after the last consumed position and moves just past it.
		this.position = this.bits.nextOne(Math.max(this.position-1, 0))+1;
		// nextOne returned -1, so there is no further marker and the cursor moves past its end.
		if(this.position == 0) {
			this.position = this.end+1;
		}
	}

}
