/*
 * Singleton positive infinity that prints as INF, which parse accepts back. It sorts above every
 * finite value and negative infinity, and below NaN.
 */
package de.cybenix.dictionary.build;

import org.jetbrains.annotations.NotNull;

final public class PositiveInfinity extends ExtendedNumber {
  @Override
  public NumberKind getKind() {
    return NumberKind.POS_INF;
  }

  static final PositiveInfinity INSTANCE = new PositiveInfinity();

  private PositiveInfinity() {
  }

  @Override
  public String toString() {
    return "INF";
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return super.compareValues((ExtendedNumber)o);
  }
}
