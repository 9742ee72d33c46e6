/*
 * Singleton NaN that prints as NaN. Unlike a double NaN, it compares equal to itself and sorts
 * above every other kind, including positive infinity.
 */
package de.cybenix.dictionary.build;

import org.jetbrains.annotations.NotNull;

final public class NotANumber extends ExtendedNumber {
  @Override
  public NumberKind getKind() {
    return NumberKind.NAN;
  }

  static final NotANumber INSTANCE = new NotANumber();

  private NotANumber() {
  }

  @Override
  public String toString() {
    return "NaN";
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return super.compareValues((ExtendedNumber)o);
  }
}
