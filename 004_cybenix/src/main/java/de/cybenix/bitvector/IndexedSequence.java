package de.cybenix.bitvector;

import java.io.Serializable;

/**
 * This class implements an array of integers or long values with
 * bucket information used to identify a subset of a given values
 * array.
 *
 */
public class IndexedSequence implements Serializable {
	
	protected CompactIntSequence values;
	/**
	 * A set bit at position p marks value p as the last of its bucket. Bucket j covers positions
	 * select1(j) + 1 .. select1(j + 1).
	 */
	protected RankSelect bitVector;
	
	protected IndexedSequence() {
	}
	
	/**
	 * Constructs a new sorted list with the given bit vector and values.
	 * The values are assumed to be already sorted within 
	 * their corresponding bucket.
	 *  
	 * @param values the values of all buckets
	 * @param bitVector the bit vector marking the bucket boundaries
	 */
	public IndexedSequence(CompactIntSequence values, RankSelect bitVector) {
		this.values = values;		
		this.bitVector = bitVector;
	}

	
	public SequenceCursor bucketCursor(long j) {
		// With the shown vectors, select1(0) is -1, so bucket 0 starts at position 0.
		long start = bitVector.select1(j) + 1;
		long end = bitVector.select1(j+1);
		// select1 returns size() when the closing marker is missing; end = start - 1 then makes
		// the cursor empty.
		if (end == bitVector.size()) {
			// no closing marker: use an empty range
			end = start - 1;
		}
		return new SequenceCursor(this, start, end);
	}
	
	public SequenceCursor rangeCursor(long i, long j) {
		// Covers buckets i through j inclusive, as one contiguous range of values.
		long start = bitVector.select1(i)+1;
		long end = bitVector.select1(j + 1);
		if (end == bitVector.size()) {
			// no closing marker: use an empty range
			end = start - 1;
		}
		return new SequenceCursor(this, start, end);
	}	
	
	public SequenceCursor cursor() {
		return new SequenceCursor(this);
	}
	
	public long findInBucket(long bucket, long value) {
		long start = this.bitVector.select1(bucket) + 1;
		long end = this.bitVector.select1(bucket + 1);
		if (end == this.bitVector.size()) {
			// no closing marker: use an empty range
			end = start - 1;
		}
		// Returns a position in values, or a negative insertion result when value is absent from
		// the bucket.
		return this.values.binarySearch(value, start, end);
	}
	
	public long getSize() {
		return this.values.getSize();
	}
	
	public CompactIntSequence getValues() {
		return this.values;
	}
	
	public RankSelect getBitVector() {
		return this.bitVector;
	}

	public boolean contains(long bucket, long value) {
		return findInBucket(bucket, value) >= 0;
	}
	
	public long get(long position) {
		return this.values.get(position);		
	}

	public long nextOne(long position) {
		return this.bitVector.nextOne(position);
	}
	

}
