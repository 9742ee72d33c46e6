package de.cybenix.util;

public class BitMath {



	/**
	 * Returns the number of bits in the minimal bit representation
	 * of <tt>number</tt>, which is e.g., <tt>3</tt> for <tt>7
	 * (111)</tt>,  <tt>2</tt> for <tt>2 (10)</tt>, and so forth.
	 *
	 * @param number  the <tt>long</tt> to get the bit count for.
	 * @return the number of bits in the minimal bit representation
	 *         of <tt>number</tt>
	 */
	public static byte bitLength(long number) {
		// Only meaningful for positive numbers. For example, 7 has 61 leading zeros, 64 - 61
		// = 3; 8 has 60 leading zeros, 64 - 60 = 4.
		return (byte) (Long.SIZE - Long.numberOfLeadingZeros(number));
	}

	/**
	 * Return a <tt>long</tt> where all bits are <tt>0</tt> except for the lowest n bits,
	 * where <tt>n = numBits</tt>.
	 * <p>
	 * For example, the mask for <tt>4</tt> is <tt>15</tt> (1111).
	 *
	 * @param numBits the number of low order <tt>1</tt> bits.
	 * @return          a mask where the low <tt>numBits</tt> are <tt>1</tt>
	 */
	public static long lowMask(int numBits) {
		// Java takes the shift count modulo 64, so numBits 64 yields 0, not all ones. Example: 4
		// gives -1 << 4 = ...11110000, inverted 1111 = 15.
		return ~((-1L) << numBits);
	}



	/**
	 * Return a shifted mask with <tt>1</tt>'s in the low order <tt>numBits</tt> bit positions,
	 * shifted by <tt>shift</tt>.
	 *
	 * @param shift     the left shift to apply to the mask.
	 * @param numBits   the number of low order <tt>1</tt> bits in the mask.
	 * @return          a shifted mask where the low <tt>numBits</tt> bits (where the first bit is the lowest order bit)
	 *                    are <tt>1</tt>
	 */
	public static long shiftedLowMask(int shift, int numBits) {
		// The mask is built first and then moved up. Example: shift 2, numBits 3 gives 111 << 2 =
		// 11100 = 28.
		return ~((-1L) << numBits) << shift;
	}

	/**
	 * Return a shifted mask with <tt>1</tt>'s in the low order <tt>numBits</tt> bit positions,
	 * shifted by <tt>shift</tt>.
	 *
	 * @param shift     the left shift to apply to the mask.
	 * @param numBits   the number of low order <tt>1</tt> bits in the mask.
	 * @return          a shifted mask where the low <tt>numBits</tt> bits (where the first bit is the lowest order bit)
	 *                    are <tt>1</tt>
	 */
	public static int shiftedIntLowMask(int shift, int numBits) {
		// The int variant: shift counts are taken modulo 32, so numBits 32 yields 0.
		return ~((-1) << numBits) << shift;
	}

	public static double log2(long v) {
		// Math.log of 0 is negative infinity and of a negative value is NaN, so only positive v
		// gives a usable result.
		return Math.log(v) / Math.log(2);
	}

	/**
	 * Returns the position of the low order bit that is set.
	 * If <tt>l</tt> is <tt>0</tt> then <tt>-1</tt> is returned.
	 * <p>
	 * For example, for <tt>l = 1</tt> it returns <tt>0</tt>,
	 * for <tt>l = 2</tt> it returns <tt>1</tt>, for <tt>l = 12</tt>
	 * it returns <tt>2</tt>.
	 *
	 * @return the next position at which a bit is set
	 * <tt>-1</tt> for the 0 long.
	 */
	public static int lowestSetBitIndex(long l) {
		if (l == 0L)
			return -1;

		// l & -l keeps only the lowest set bit, e.g. 12 & -12 = 4, whose trailing zero count is 2.
		return Long.numberOfTrailingZeros(l & -l); // == Math.log(l & -l)/Math.log(2)
	}

	/**
	 * Shifts num left by bits and fills the vacated low bits with 1s. Example: num 101, bits 2:
	 * ~num << 2 clears the low two bits, and inverting back gives 10111 = 23.
	 */
	public static long setLowBits(long num, byte bits) {
		long result = ~num;
		result = ~(result << bits);
		return result;
	}

}
