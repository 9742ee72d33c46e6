/*
 * Holds a long value and an int shift in final fields; this class itself never applies the shift.
 */
package de.cybenix.dictionary.build;

public class LongIntPair {

  private final long value;
  private final int shift;

  public LongIntPair(final long value, final int shift) {
    this.value = value;
    this.shift = shift;
  }

  public long getValue() {
    return this.value;
  }

  public int getShift() {
    return this.shift;
  }

}
