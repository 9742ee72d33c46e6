package de.cybenix.util;

import it.unimi.dsi.fastutil.bytes.ByteList;

public class CommonPrefix {

	/**
	 * @param a first item
	 * @param b second item
	 * @return the length of the common prefix
	 */
	public static int commonPrefixLength(String a, String b) {
		int count = 0;
		int n = Math.min(a.length(), b.length());
		for (int i = 0; i < n; i++) {
			// Counting stops at the first mismatch, so only the leading run counts; an empty input
			// gives 0.
			if (a.charAt(i) == b.charAt(i)) {
				count++;
			}
			else {
				break;
			}
		}
		return count;
	}

	/**
	 * @param a first item
	 * @param b second item
	 * @return the length of the common prefix
	 */
	public static int commonPrefixLength(ByteList a, ByteList b) {
		int count = 0;

		int n = Math.min(a.size(), b.size());
		for (int i = 0; i < n; i++) {
			if (a.getByte(i) == b.getByte(i)) {
				count++;
			}
			else {
				break;
			}
		}
		return count;
	}

	/**
	 * @param a first item
	 * @param b second item
	 * @return the length of the common prefix
	 */
	public static int commonPrefixLength(byte[] a, byte[] b) {
		int count = 0;

		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++) {
			if (a[i] == b[i]) {
				count++;
			}
			else {
				break;
			}
		}
		return count;
	}


	/**
	 * Bytes compare as 0..255, so 0x80 sorts after 0x7F. Only the sign of the result is
	 * meaningful: {0x80} vs {0x01} gives 127.
	 */
	public static int compareUnsigned(byte[] left, byte[] right) {
		final int n = Math.min(left.length, right.length);

		for (int i = 0; i < n; i++) {
			int l = left[i] & 0xff;
			int r = right[i] & 0xff;

			if (l != r) {
				// unsigned difference
				return l - r;
			}
		}

		// all equal so far, so the shorter array sorts first
		return left.length - right.length;
	}
}
