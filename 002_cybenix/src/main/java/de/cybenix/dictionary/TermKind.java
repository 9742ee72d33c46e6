/*
 * Tags section IDs with a term kind by packing the kind's ordinal into the low bits of a long;
 * kindOf and indexOf split the two apart again.
 */
package de.cybenix.dictionary;

public enum TermKind {

  IRI, STRING_LITERAL, BIG_DECIMAL_LITERAL, DATE_TIME_LITERAL,
  DATE_LITERAL, TIME_LITERAL, BOOLEAN_LITERAL;

  /**
   * Seven kinds need ceil(log2 7) = 3 low bits, which gives a mask of 7.
   */
  private static final byte kindBits = (byte) Math.ceil(Math.log(values().length) / Math.log(2));
  private static final long kindMask = (1L << kindBits) - 1;

  public static TermKind kindOf(long id) {
    return values()[(int) (id & kindMask)];
  }

  public static long indexOf(long encodedId) {
    return encodedId >>> kindBits;
  }

  /**
   * For example, STRING_LITERAL (ordinal 1) with ID 5 gives (5 << 3) | 1 = 41; kindOf(41) = 41 & 7
   * = 1 and indexOf(41) = 41 >>> 3 = 5.
   */
  public long encode(long id) {
    return (id << kindBits) | ordinal();
  }
}
