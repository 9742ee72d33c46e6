package de.cybenix.util;

/**
 * LongPairs provides functions to work with a pair of 2x32 bit long values.
 */
public class LongPairs {

	private static final long lowMask = 0xFFFFFFFFL;

	/**
	 * Combines two 32 bit long (represented in a 64 bit long) into a single 64 bit long value.
	 *
	 * @param high a 32 bit long to become the high order part of the parent value
	 * @param low  a 32 bit long to become the low order part of the parent value
	 * @return a 64 bit long where the high and low values are combined
	 */
	public static long pack(long high, long low) {
		// high is shifted out past bit 31, but low is ORed in unmasked. Any bit of low above bit
		// 31, including sign extension, overwrites high. Example: pack(1, 2) = 4294967298.
		return (high << 32) | low;
	}

	/**
	 * Returns the upper 32 bit from a 64 bit long value.
	 *
	 * <strong>Note</strong>: The upper 32 bit (the result) are returned in the
	 * lower 32 bit of a 64 bit long so we do not have to deal with sign handling.
	 *
	 * @param value a 64 bit long containing a pair of 32 bit longs
	 * @return the upper 32 bit (a in [a,b]) returned as 32 bit long in a 64 bit long value
	 */
	public static long high32(long value) {
		// The unsigned shift keeps the result in 0..2^32-1 even when bit 63 is set.
		return value >>> 32;
	}

	/**
	 * Returns the lower 32 bit from a 64 bit long value.
	 *
	 * <strong>Note</strong>: The lower 32 bit (the result) are returned in the
	 * lower 32 bit of a 64 bit long so we do not have to deal with sign handling.
	 *
	 * @param value a 64 bit long containing a pair of 32 bit longs
	 * @return the lower 32 bit (b in [a,b]) returned as 32 bit long in a 64 bit long value
	 */
	public static long low32(long value) {
		// Drops the high half without sign extension, so a low value of 0xFFFFFFFF stays
		// 4294967295.
		return lowMask & value;
	}

	/**
	 * Returns a string representation of the given value.
	 *
	 * @param value a 64 bit long containing a pair of 32 bit longs
	 * @return a string representation of the value
	 */
	public static String toPairString(long value) {
		return "(" + high32(value) + ", " + low32(value) + ")";
	}

}
