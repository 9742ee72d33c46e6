/*
 * Finite member of the ExtendedNumber family, wrapping one BigDecimal. The base class reads it
 * directly for equality and hashing and through optionalDecimal for ordering. toString keeps the
 * decimal's scale, so 1.50 prints as 1.50.
 */
package de.cybenix.dictionary.build;

import java.math.BigDecimal;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

final public class FiniteNumber extends ExtendedNumber {

  @Override
  public int compareTo(@NotNull Object o) {
    return super.compareValues((ExtendedNumber)o);
  }

  BigDecimal decimal;

  @Override
  public NumberKind getKind() {
    return NumberKind.FINITE;
  }

  @Override
  public Optional<BigDecimal> optionalDecimal() {
    return Optional.of(this.decimal);
  }

  FiniteNumber(BigDecimal decimal) {
    this.decimal = decimal;
  }

  @Override
  public String toString() {
    return this.decimal.toString();
  }

  private FiniteNumber() {
  }
}
