/*
 * Singleton negative infinity whose private constructor leaves INSTANCE as its only object. It
 * prints as -INF, which parse accepts back, and sorts below every other kind.
 */
package de.cybenix.dictionary.build;

import org.jetbrains.annotations.NotNull;

final public class NegativeInfinity extends ExtendedNumber {
  @Override
  public NumberKind getKind() {
    return NumberKind.NEG_INF;
  }

  static final NegativeInfinity INSTANCE = new NegativeInfinity();

  private NegativeInfinity() {
  }

  @Override
  public String toString() {
    return "-INF";
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return super.compareValues((ExtendedNumber)o);
  }
}
