package de.cybenix.bitvector;

import de.cybenix.util.BitMath;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * This class implements a sequence of long values packed into a bit array.
 * 
 * 
 */
public class CompactIntSequence implements Serializable {

	/**
	 * Values are packed back to back at bitsPerValue bits each. Value i occupies bits i *
	 * bitsPerValue onward and may straddle two words.
	 */
	protected static final byte WORD_BITS = 64;
	protected long[] words;
	protected int bitsPerValue;
	protected long size;
	//the maximum value that can be stored on this array
	protected long maxValue;
	//stores the offset of the array
	protected long offset= 0;


	/**
	 * An uint array with a default of 64 bits per entry.
	 */
	public CompactIntSequence() {
		this(64);
	}

	/**
	 * An uint array with initially 0 entries and where
	 * each takes the given number of bits.
	 * 
	 * @param bitsPerValue
	 *            The number of bits per entry.
	 */
	public CompactIntSequence(int bitsPerValue) {
		this(bitsPerValue, 0);
	}

	public CompactIntSequence(int bitsPerValue, long capacity) {
		this.size = 0;
		this.bitsPerValue = bitsPerValue;
		this.maxValue = BitMath.lowMask(bitsPerValue);
		// Keeps at least one word even for capacity 0.
		words = new long[Math.max((int) wordsFor(bitsPerValue, capacity), 1)];
	}

	public CompactIntSequence(int bitsPerValue, long capacity, boolean isFixedSize) {
		this(bitsPerValue, capacity);
		if(isFixedSize) {
			// A fixed-size sequence starts with all capacity positions readable, each reading 0.
			this.size = capacity;
		}
	}

	public static long wordsFor(int bitsPerValue, long capacity) {
		// Ceiling division: 5 bits times 13 values is 65 bits, which needs 2 words.
		return (bitsPerValue * capacity + (SimpleBitVector.WORD_BITS - 1)) / SimpleBitVector.WORD_BITS;
	}

	public static long bytesFor(final int bitsPerValue, long size) {
		// Ceiling division into bytes: 5 bits times 3 values is 15 bits, which needs 2 bytes.
		return (bitsPerValue * size + 7) / (7 + 1);
	}

	/**
	 * Reads the value of a compact integer sequence at the given position
	 * stored within the given input array having the given number of bits per value.
	 * 
	 * @param data			The data array where the integers are packed.
	 * @param bitsPerValue	The bits per value used for each item
	 * @param position		The position of the entry to return.
	 * @return				The value at the given position.
	 */
	private static long readBits(long[] data, int bitsPerValue, long position) {
		// Zero-width values carry no bits and always read as 0.
		if(bitsPerValue == 0) {
			return 0L;
		}
		// find the long..
		long start_pos = position * bitsPerValue;
		int long_pos = (int) (start_pos / (SimpleBitVector.WORD_BITS));
		int local_pos = (int) (start_pos % (SimpleBitVector.WORD_BITS));

		// Single word: a left shift drops the bits above the field and an unsigned right shift
		// drops the bits below it. Example: local_pos 10 and 5 bits shift left 49, then right 59.
		long element = 0;

		// now we have to extract info.
		if (local_pos + bitsPerValue <= SimpleBitVector.WORD_BITS) {
			// we can just read from one long :-)
			element = (data[long_pos] << (SimpleBitVector.WORD_BITS - local_pos - bitsPerValue)) >>> (SimpleBitVector.WORD_BITS - bitsPerValue);
		} else {
			// Reports the field and the array size instead of letting data[long_pos + 1] fail
			// bare.
			if(long_pos + 1 == data.length) {
				String msg = "Index "+(long_pos+1)+" out of bounds for length "+data.length+". "
						+ "requested position: "+position+"; "
						+ "number of bits per entry: "+bitsPerValue+"; "
						+ "long data array length: "+data.length;
				throw new IndexOutOfBoundsException(msg);
			}
			// Straddling case. Example: local_pos 60 and 8 bits take 4 bits from w0 >>> 60, then
			// place the low 4 bits of w1 at positions 4..7 (<< 60 then >>> 56).
			element = (data[long_pos] >>> local_pos)
					| ((data[long_pos + 1] << ((2 * SimpleBitVector.WORD_BITS)
							- local_pos - bitsPerValue)) >>> (SimpleBitVector.WORD_BITS - bitsPerValue));
		}

		return element;
	}

	private static void writeBits(long[] data, int bitsPerValue, long position, long value) {

		// Zero-width values occupy no bits, so nothing is written.
		if(bitsPerValue == 0) {
			return;
		}

		// find the long..
		long start_pos = position * bitsPerValue;
		// Precondition: value fits in bitsPerValue bits. Any higher bits would overwrite
		// neighbouring fields; set enforces this through maxValue.
		int wordPosition = (int) (start_pos / SimpleBitVector.WORD_BITS);
		int local_pos = (int) (start_pos % SimpleBitVector.WORD_BITS);

		// clear the target bits and write the value
		final long mask = BitMath.shiftedLowMask(local_pos, bitsPerValue);
		//preserve the previous bits and add the zeros from mask
		data[wordPosition] = (data[wordPosition] & ~mask) | (value << local_pos);

		//we need to store data in the next long
		if (local_pos + bitsPerValue > SimpleBitVector.WORD_BITS) {
			// Clears only the low (local_pos + bitsPerValue - 64) bits of the next word and writes
			// there the value bits that did not fit in the first word.
			final long parity_mask = ~BitMath.shiftedLowMask(0, local_pos + bitsPerValue - SimpleBitVector.WORD_BITS);
			//preserve old bits
			data[wordPosition + 1] = (data[wordPosition + 1]  & parity_mask) | (value >>> (SimpleBitVector.WORD_BITS - local_pos));
		} 
	}

	private void resizeWords(int length) {
		words = Arrays.copyOf(words, length);
	}



	/**
	 * Returns the value at the given position. Non-zero values
	 * are returned with the offset added.
	 * 
	 * @param resultsPosition
	 *            The position of the value to return.
	 */
	public long get(long resultsPosition) {
		// Only positions 0..size-1 are readable, whatever the allocated capacity.
		if (resultsPosition < 0 || resultsPosition > (size-1)) {
			String message = "Provided position: " + resultsPosition + "; sequence size: " + size;
			throw new IndexOutOfBoundsException(message);
		}
		long value = readBits(words, bitsPerValue, resultsPosition);
		// Zero is stored and returned as 0 and never gets the offset, so 0 stays distinct from
		// every offset value.
		if(value == 0) {
			return 0;
		} else {
			return value + offset;
		}
	}

	public void set(long position, long value) {
		// Once optimize has introduced an offset, the sequence is read-only.
		if (offset > 0) {
			throw new IllegalStateException("Cannot modify compressed integer sequence with value offset.");
		}
		if (value > this.maxValue) {
			throw new IllegalArgumentException("Value requires more than " + bitsPerValue + " bits: " + value);
		}
		if (value != 0)
			value -= offset;
		writeBits(words, bitsPerValue, position, value);
	}

	/**
	 * Add a value after the last element in the array and updates the size accordingly.
	 * 
	 * If the array is full, more memory is automatically allocated.
	 * 
	 * @param value
	 *            The value to add to the array.
	 */
	public void add(long value) {
		// Ensure we've got enough space left (if it's already filled)
		long requiredCapacity = wordsFor(bitsPerValue, size + 1);
		// Doubling adds at least one word while words is non-empty. One value of up to 64 bits
		// needs at most one more word.
		if (words.length < requiredCapacity) {
			resizeWords(Math.max(words.length*2, (int) requiredCapacity));
		}
		set(size, value);
		// The size grows only after the write succeeds, so a rejected value leaves the sequence
		// unchanged.
		this.size++;
	}

	/**
	 * Optimise an integer array where values are higher than a given offset
	 * from a certain offset and depict each value with less bits.
	 * 
	 * Also frees up any space that's not needed!.
	 */
	public void optimize() {
		long maxValue = 0;
		long minValue = Long.MAX_VALUE;
		for (int i = 0; i < size; i++) {
			long ID = get(i);
			maxValue = Math.max(ID, maxValue);
			if (ID > 0) {
				minValue = Math.min(ID, minValue);
			}
		}

		// The smallest non-zero value is stored as 1, which keeps 0 free for zero. Example: values
		// 0, 100 and 103 give offset 99, stored values 0, 1 and 4, and 3 bits per value.
		long newOffset;
		// New offset = minValue - 1 for efficient storage of 0!
		if (minValue == Long.MAX_VALUE)
			newOffset = 0;
		else
			newOffset = minValue - 1;

		// Represent each value with a new minimum number of bits
		byte newBitsPerValue = BitMath.bitLength(maxValue - newOffset);
		// get into an efficient format
		// Only if changed
		if (newBitsPerValue != bitsPerValue || newOffset != offset) {
			// Modify internal values beforehand, get() wouldn't be consistent otherwise..
			for (int i = 0; i < size; i++) {
				// get still decodes with the old width and offset, because both are replaced only
				// after the loop.
				long ID = get(i);
				if (ID != 0)
					ID -= newOffset;
				// Stored values never grow here, so the new width is at most the old one. Field i
				// in the new layout ends before old field i+1 begins, so ascending order never
				// overwrites an unread value.
				writeBits(words, newBitsPerValue, i, ID);
			}
			offset = newOffset;
			bitsPerValue = newBitsPerValue;
			// recompute max Value; used for enforcing maximum value for set()
			this.maxValue = BitMath.lowMask(bitsPerValue) + offset;
		}

		// Free up unused space in data array
		int actualCapacity = (int) wordsFor(bitsPerValue, size);
		// Shrinks only; extra words beyond the packed data are released.
		if (actualCapacity < words.length) {
			resizeWords(actualCapacity);
		}
	}

	public void trimToSize() {
		int actualCapacity = (int) wordsFor(bitsPerValue, size);
		resizeWords(actualCapacity);
	}

	public void setLength(long length) {
		// Changes the logical size without rewriting values. Growing pads with zero words, and
		// shrinking cuts words past the new length.
		this.size = length;
		trimToSize();
	}

	/**
	 * @return number of bytes actually filled or containing interesting data
	 */
	public long packedBytes() {
		return bytesFor(bitsPerValue, size);
	}

	public long allocatedBytes() {
		return words.length * 8L;
	}

	public int getBitsPerValue() {
		return bitsPerValue;
	}
	
	/**
	 * toIndex is inclusive, and the range must be sorted ascending. The result follows
	 * Arrays.binarySearch: the index, or -(insertion point + 1).
	 */
	public long binarySearch(long key, long fromIndex, long toIndex) {
		return binarySearchIn(this, key, fromIndex, toIndex);
	}

	// toIndex is inclusive
	private static long binarySearchIn(CompactIntSequence a, long key, long fromIndex, long toIndex) {
		long low = fromIndex;
		long high = toIndex;

		while (low <= high) {
			// The unsigned shift keeps the midpoint correct even if low + high overflows.
			long mid = (low + high) >>> 1;
			long midVal = a.get(mid);

			if (midVal < key)
				low = mid + 1;
			else if (midVal > key)
				high = mid - 1;
			else
				return mid; // key found
		}
		// An empty range (toIndex < fromIndex) returns -(fromIndex + 1).
		return -(low + 1); // key not found.
	}
	
	private void writeState(ObjectOutputStream s) throws IOException {
		s.writeObject(this.words);
		s.writeInt(this.bitsPerValue);
		s.writeLong(this.size);
		s.writeLong(this.maxValue);
		s.writeLong(this.offset);
	}

	private void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Must read the fields in exactly the order writeState writes them.
		this.words = (long[]) s.readObject();
		this.bitsPerValue = s.readInt();
		this.size = s.readLong();
		this.maxValue = s.readLong();
		this.offset = s.readLong();
	}

	public long getSize() {
		return this.size;
	}

	@Override
	public String toString() {
		if (getSize() == 0) {
            return "[]";
        }

        StringBuilder s = new StringBuilder();
        s.append("[");
        for (long i = 0; i < this.size; i++) {
            s.append(this.get(i));
            if (i < this.size - 1) {
            	s.append(", ");
            } else {
            	s.append("]");
            }
        }
        return s.toString();		
	}
	
	public CompactIntSequenceIterator iterator() {
		return new CompactIntSequenceIterator(this);
	}

}
