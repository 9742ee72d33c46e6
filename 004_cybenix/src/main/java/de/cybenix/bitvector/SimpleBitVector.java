package de.cybenix.bitvector;

import de.cybenix.util.BitMath;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A simple bit vector that supports succinct operations.
 * Note that the succinct operations are all linear in the current size of the
 * BitVector<br />
 * This implementation supports Serializable.
 * 
 */
public class SimpleBitVector implements RankSelect, Serializable {

	/**
	 * Bit i of the vector is bit (i % 64) of words[i / 64], so the lowest-order bit of each word
	 * comes first.
	 */
	protected static final int WORD_BITS = 64;
	protected long[] words;
	protected long size = 0;


	/**
	 * Creates a new bitvector which can hold
	 * the given number of capacity bits.
	 * 
	 * If the capacity was initially underestimated
	 * space will be dynamically allocated.
	 * 
	 * @param capacity The number of bits to support.
	 */
	public SimpleBitVector(long capacity) {
		// Rounds up to whole words: capacity 64 gives 1 word and 65 gives 2. Capacity 0 still
		// gives 1 word, because -1 / 64 truncates to 0.
		words = new long[(int)((capacity-1)/WORD_BITS)+1];
	}

	/**
	 * Adds a bit to the end of the bit sequence.
	 * 
	 * @param b
	 *            The bit to add.
	 */      
	@Override
	public void append(boolean b) {
		set(size, b);
	}

	/**
	 * Sets the bit at an arbitrary position.
	 * The size of the vector is updated accordingly (which might mean
	 * that accessing some bits might return another value than false).
	 * The necessary memory is allocated if the position goes beyond
	 * the current capacity.
	 * 
	 * @param pos
	 *            The position where to add or set the bit.
	 * @param bit
	 *            The bit to add or set.
	 * 
	 */
	@Override
	public void set(long pos, boolean bit) {
		// The word index is an int, so positions must stay below Integer.MAX_VALUE * 64.
		final int superWordPosition = (int) (pos / WORD_BITS);
		if(superWordPosition >= words.length) {
			// Grows to at least double the length, so repeated appends copy the array only a
			// logarithmic number of times. A far jump allocates just enough words to reach it.
			resizeWords( Math.max(words.length * 2, superWordPosition+1) );    
		}
		//update logical size
		size = Math.max(pos+1, size);
		long b = bit ? 1 : 0;

		//set the bit
		final int bitPosition = (int) (pos % WORD_BITS);
		final long word = words[superWordPosition];
		long shiftedMask = BitMath.shiftedLowMask(bitPosition, 1);
		// Clears the target bit before OR-ing in the new one, so writing false over a 1 also takes
		// effect.
		words[superWordPosition] = word & ~shiftedMask | (b << bitPosition);

	}

	protected void resizeWords(final int newSize) {
		words = Arrays.copyOf(words, newSize);
	}


	/**
	 * Returns the bit at the given position.<br />
	 * Will return 0 if the position is beyond
	 * the current capacity of the bit vector.
	 * 
	 * @param pos
	 *            The position at which to get the bit.
	 * @return The bit at the given position.
	 */
	@Override
	public boolean get(long pos) {
		final int superWordPosition = (int) (pos / WORD_BITS);
		final long bitPosition = (int) (pos % WORD_BITS);

		// Positions past the allocated words read as false. Positions inside them but at or beyond
		// size return whatever bit is stored there.
		if(superWordPosition >= words.length) {
			return false;
		}

		final long word = words[superWordPosition];

		return (word & (1L<<(int)bitPosition)) != 0;
	}

	/**
	 * Returns the number of bits set to 1 in this bitvector.
	 * 
	 * @return The number of bits set to 1 in this bitvector.
	 */
	@Override
	public long countOnes() {
		return this.rank1(size - 1);
	}

	@Override
	public long countZeros() {
		return this.rank0(size - 1);
	}

	/**
	 * Returns the number of bits with a value of 1 up to
	 * and including the given position.
	 * 
	 * @param for_position
	 *            The position at which to compute the rank.
	 * @return The number of bits with a value of 1 up-to and including
	 *         position for_position.
	 */
	@Override
	public long rank1(long for_position) {
		// Linear scan: every word before the target is counted in full. Example: for_position 70
		// counts all of words[0], then the low 7 bits of words[1] (shift 57).
		final int superWordPosition = (int) (for_position / WORD_BITS);
		final long bitPosition = (int) (for_position % WORD_BITS);

		// count the number in complete words
		long bits = 0;
		for (int i = 0; i < superWordPosition; ++i) {
			bits += Long.bitCount(words[i]);
		}

		// the highest bit in the element at superWordPosition will be
		// for_position % WORD_BITS, so we just want the lowest
		// for_position % WORD_BITS  + 1 bits, so we have to shift by
		// WORD_BITS - (for_position % WORD_BITS + 1) = WORD_BITS - for_position % WORD_BITS - 1;
		// shifting to the left drops the higher bits and puts zeros into the rightmost bits...

		int shift = (int) (WORD_BITS - bitPosition - 1);
		// A left shift of 63 - bitPosition keeps bits 0..bitPosition and moves them to the top of
		// the word, so bitCount sees only those bits.
		long element = words[superWordPosition];
		long mask = element << shift; 
		bits += Long.bitCount(mask);

		return bits;
	}

	/**
	 * Returns the number of bits with a value of 0 up to
	 * and including the given position.
	 * 
	 * @param for_position
	 *            The position at which to compute the rank.
	 * @return The number of bits with a value of 0 up-to and including
	 *         position for_position.
	 */

	@Override
	public long rank0(long for_position) {
		final int superWordPosition = (int) (for_position / WORD_BITS);
		final long bitPosition = (int) (for_position % WORD_BITS);

		// Zeros in the full words before the target word, counted as 64 minus their population
		// count.
		long total = 0;
		for (int i = 0; i < superWordPosition; ++i) {
			total += WORD_BITS - Long.bitCount(words[i]);
		}
		long current_word = words[superWordPosition];
		current_word = BitMath.setLowBits(current_word, (byte)(WORD_BITS - bitPosition - 1));
		long count = WORD_BITS - Long.bitCount(current_word);

		return total + count;
	}

	/**
	 * Returns the position of bit j such that bits (0 .. j) contain
	 * exactly n bits with value zero.
	 * <p>
	 * Will return the size of the vector if there are not as many
	 * zeros as expected.
	 * 
	 * @param n
	 *            The number of 0-bits to seek for.
	 * @return The position of the n-th 0 bit, or the size of the vector
	 * 		   if there is no n-th 0 bit. Note that n is one-based while
	 * 		   the returned position is zero-based.
	 * 
	 */    
	@Override
	public long select0(final long n) {
		long sum = 0;
		int superWordPosition = 0;
		// could count while finding the correct word...
		for (superWordPosition = 0; superWordPosition < words.length - 1; ++superWordPosition) {
			// The loop never inspects the last word, so when the sum has not reached n by then,
			// the bitwise scan below runs on the last word.
			long zeroBits = WORD_BITS - Long.bitCount(words[superWordPosition]);
			sum += zeroBits;
			if (sum >= n) {
				//undo the addition since we want to count 
				//from the last word
				sum -= zeroBits; 
				//we found the word we want
				break;
			}
		}

		// now, sum is the number of 0's from 0 up to (less than)
		// words[superWordPosition]
		LongBitIterator word_iter = new LongBitIterator(words[superWordPosition]);

		// Incremented before each bit is read, so it is one-based; the return subtracts 1.
		// Example: the first bit of word 2 gives 2 * 64 - 1 + 1 = 128.
		int bitPosition = 0; // relative position of the bit
		// could count while finding the exact position...
		while(word_iter.hasNext()) {
			bitPosition++;
			if (!(boolean) word_iter.nextBit()) {
				sum++;
				if (sum == n) {
					return Math.min((long) superWordPosition * WORD_BITS - 1 + bitPosition, size);
				}
			}

		}         
		// Reached when the scanned word does not supply the n-th zero.
		return size;
	}

	/**
	 * Returns the position of bit j such that bits (0 .. j) contain
	 * exactly n bits with value 1.
	 * 
	 * @param n
	 *            The number of 1-bits to seek for.
	 * @return The position of the n-th 1 bit, -1 if n is 0, or the size of
	 * 		   the vector if there is no n-th 1 bit. Note that n is one-based
	 * 		   while the returned position is zero-based.
	 * 
	 */
	@Override
	public long select1(final long n) {
		// A request for the 0th one has no position, and -1 marks that case.
		if (n == 0) {
			return -1;
		}
		long sum = 0;
		int superWordPosition = 0;
		// Stops on the first word whose running count reaches n. The count is then taken back to
		// the number of ones before that word.
		for (superWordPosition = 0; superWordPosition < words.length - 1; ++superWordPosition) {
			long items = Long.bitCount(words[superWordPosition]);
			sum += items;
			if (sum >= n) {
				sum -= items;
				break;
			}
		}

		// now, sum is the number of 1's from 0 up to (less than)
		// words[superWordPosition]
		LongBitIterator word_iter = new LongBitIterator(words[superWordPosition]);

		int bitPos = 0; // relative position of the bit
		while(word_iter.hasNext()) {
			bitPos++;
			if ((boolean) word_iter.nextBit()) {
				sum++;
				if (sum == n) {
					return (long) superWordPosition * WORD_BITS - 1 + bitPos;
				}
			}

		}         
		// Reached when the scanned word does not supply the n-th one.
		return size;
	}

	public Iterator<Boolean> iterator() {
		return new BitVectorIterator(this);
	}

	@Override
	public long size() {
		return size;
	}

	@Override
	public long nextOne(final long pos) {
		// indices within the long
		final byte bitPosition=(byte) (pos % WORD_BITS); 
		final int superWordPosition = (int) (pos / WORD_BITS);

		if(superWordPosition >= words.length) {
			return -1;
		}

		// look for the next 1-bit in this long
		long word = words[superWordPosition];
		// The unsigned shift drops the bits below pos without copying the sign bit. Example: pos
		// 70 shifts words[1] right by 6, so a set bit 72 shows up as index 2, giving 70 + 2.
		word >>>= bitPosition;  // Skip to the current position
		if(word != 0) {
			return (pos + BitMath.lowestSetBitIndex(word));
		}

		// Now look for the next long with some bits set
		int next = superWordPosition + 1;
		// Leaves next one past the word that was last read, and 457 steps back to it. If the start
		// word is the last one, next - 1 is the start word and word stays 0, giving -1.
		while(word == 0 && next < words.length) {
			word = words[next];
			next += 1;
		}
		next -= 1;
		if(word != 0) {
			return ((long) next * WORD_BITS + BitMath.lowestSetBitIndex(word));
		} else {
			return -1;
		}
	}

	@Override
	public String toString() {
 		StringBuilder s = new StringBuilder();
		s.append("[");
		for (long i = 0; i < size; i++) {
			s.append(get(i) ? "1" : "0");
			if (i == size - 1) {
				s.append("]");
			} else {
				s.append(", ");
			}
		}
		if (size == 0) {
			s.append("]");
		}
		return s.toString();
	}

}
