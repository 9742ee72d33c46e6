package de.cybenix.dictionary;

import it.unimi.dsi.fastutil.BigList;

public class VarInt {

	/**
	 * Append a long to a BigList of Bytes using a variable-length encoding:
	 * 7 bits per byte, least significant group first, with the high bit set
	 * only on the last byte.
	 * 
	 * @param bb The list to append to.
	 * @param bits The value to be written.
	 */
	public static void writeVarLong(BigList<Byte> bb, long bits) {
		while ((bits > 127)) {
			bb.add((byte) ((int) (bits & 0x7F)));
			bits >>>= 7;
		}
		// The high bit marks the last byte, so 300 is written as 0x2C then 0x82.
		bb.add((byte) ((int) (bits | 0x80)));
	}

	/**
	 * Read a value written by {@link #writeVarLong(BigList, long)}.
	 * 
	 * @param bb The list to read from.
	 * @param index The position of the first byte of the value.
	 * @return The decoded value.
	 */
	public static long readVarLong(BigList<Byte> bb, long index) {
		long bits = 0;
		long i = index;
		byte b = bb.get(i++);
		int offset = 0;
		while ((b & 0x80) == 0) {
			// Bytes before the last have the high bit clear, so they need no masking.
			bits |= (long) b << offset;
			b = bb.get(i++);
			offset += 7;
		}
		// The last byte is negative as a byte, so the marker bit is masked off before shifting.
		bits |= ((long) (b & 0x7F)) << offset;
		return bits;
	}
	
	/**
	 * Number of bytes needed to encode the given value.
	 */
	public static int varLongLength(long l) {
		int len = 0;
		// Runs at least once so 0 takes one byte, as writeVarLong writes it.
		do {
			l >>>= 7;
			len++;
		}
		while (l > 0);
		return len;
	}

}
