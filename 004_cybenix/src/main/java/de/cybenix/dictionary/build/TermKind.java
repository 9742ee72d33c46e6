package de.cybenix.dictionary.build;

/**
 * The kind of a {@link TypedTerm}.
 */
public enum TermKind
{
	IRI, STRING_LITERAL, EXTENDED_DECIMAL_LITERAL, DATE_TIME_LITERAL, DATE_LITERAL, TIME_LITERAL, BOOLEAN_LITERAL;

	/**
	 * Seven kinds need ceil(log2 7) = 3 bits, so the low 3 bits hold the ordinal and the rest hold
	 * the index.
	 */
	private static final byte bitWidth = (byte) Math.ceil(Math.log(values().length) / Math.log(2));
	private static final long mask = ((1L << bitWidth) - 1);

	/**
	 * Decode the kind of a regular index structure.
	 *
	 * @param value an encoded value
	 * @return the decoded kind
	 */
	public static TermKind decodeKind(final long value)
	{
		return values()[(int) (value & mask)];
	}

	/**
	 * Get the position for an encoded value.
	 *
	 * @param value an encoded value
	 * @return the decoded position
	 */
	public static long decodeIndex(final long value)
	{
		return value >>> bitWidth;
	}

	/**
	 * Encode an index with a type
	 *
	 * @param index the index
	 * @return the encoded index
	 */
	public long encode(final long index)
	{
		// Example: index 5 as DATE_LITERAL (ordinal 4) gives (5 << 3) | 4 = 44; decodeIndex(44) =
		// 5 and 44 & 7 = 4.
		return (index << bitWidth) | ordinal();
	}
}
