/*
 * Represents a number that is either a finite BigDecimal or one of three special values, NaN and
 * the two infinities, with each subclass reporting its NumberKind. Static factories return the
 * shared special instances where needed and a new FiniteNumber otherwise. Ordering and equality
 * check the kind first and compare decimals only when both sides are finite. Each subclass's
 * compareTo delegates to compareValues.
 */
package de.cybenix.dictionary.build;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

abstract public class ExtendedNumber implements Comparable<Object> {

  abstract public NumberKind getKind();

  public Optional<BigDecimal> optionalDecimal() {
    return Optional.empty();
  }

  public static NotANumber nan() {
    return NotANumber.INSTANCE;
  }

  public static PositiveInfinity positiveInfinity() {
    return PositiveInfinity.INSTANCE;
  }

  public static NegativeInfinity negativeInfinity() {
    return NegativeInfinity.INSTANCE;
  }

  /**
   * The special values are checked first because BigDecimal cannot hold them. BigDecimal.valueOf
   * goes through the double's string form, so 0.1 becomes 0.1 rather than its binary expansion.
   */
  public static ExtendedNumber fromDouble(final double value) {
    if (Double.isNaN(value)) {
      return NotANumber.INSTANCE;
    } else if (value == Double.POSITIVE_INFINITY) {
      return PositiveInfinity.INSTANCE;
    } else if (value == Double.NEGATIVE_INFINITY) {
      return NegativeInfinity.INSTANCE;
    } else {
      return new FiniteNumber(BigDecimal.valueOf(value));
    }
  }

  ExtendedNumber() {
  }

  public static ExtendedNumber fromBigDecimal(final BigDecimal value) {
    return new FiniteNumber(value);
  }

  /**
   * Two finite values compare numerically, so 2.0 equals 2.00. Otherwise the kind ordinals decide:
   * FINITE (1) against POS_INF (2) gives a negative result, and two NaNs compare equal.
   */
  public int compareValues(@NotNull final ExtendedNumber that) {
    if (getKind() == NumberKind.FINITE && that.getKind() == NumberKind.FINITE) {
      return this.optionalDecimal().orElseThrow().compareTo(that.optionalDecimal().orElseThrow());
    }
    // otherwise ordered by kind: NEG_INF < FINITE < POS_INF < NAN
    return Integer.compare(this.getKind().ordinal(), that.getKind().ordinal());
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return compareValues((ExtendedNumber)o);
  }

  /**
   * The special spellings match regardless of case, so inf and -infinity both work. Any other text
   * goes to the BigDecimal constructor, which throws NumberFormatException when it cannot parse
   * it.
   */
  public static ExtendedNumber parse(final String text) {
    Objects.requireNonNull(text, "String must not be null");
    final String trimmed = text.trim();
    if (trimmed.equalsIgnoreCase("NaN")) {
      return NotANumber.INSTANCE;
    }
    if (trimmed.equalsIgnoreCase("Infinity") || trimmed.equalsIgnoreCase("+Infinity") || trimmed.equalsIgnoreCase("INF") || trimmed.equalsIgnoreCase("+INF")) {
      return PositiveInfinity.INSTANCE;
    }
    if (trimmed.equalsIgnoreCase("-Infinity") || trimmed.equalsIgnoreCase("-INF")) {
      return NegativeInfinity.INSTANCE;
    }
    return new FiniteNumber(new BigDecimal(trimmed));
  }

  public static ExtendedNumber fromLong(final long value) {
    return new FiniteNumber(new BigDecimal(value));
  }

  public static ExtendedNumber fromInt(final int value) {
    return new FiniteNumber(new BigDecimal(value));
  }

  public static ExtendedNumber fromBigInteger(final BigInteger value) {
    Objects.requireNonNull(value, "BigInteger must not be null");
    return new FiniteNumber(new BigDecimal(value));
  }

  /**
   * The value is unscaled times ten to the power of minus scale, so 12345 with scale 2 gives
   * 123.45.
   */
  public static ExtendedNumber fromBigIntegerScaled(final BigInteger unscaled, final int scale) {
    Objects.requireNonNull(unscaled, "BigInteger must not be null");
    return new FiniteNumber(new BigDecimal(unscaled, scale));
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ExtendedNumber)) {
      return false;
    }
    final ExtendedNumber that = (ExtendedNumber)other;
    if (getKind() != that.getKind()) {
      return false;
    }
    // This uses compareTo rather than BigDecimal.equals, so 1.0 equals 1.00, in line with
    // compareValues.
    if (getKind() == NumberKind.FINITE) {
      return ((FiniteNumber)this).decimal.compareTo(((FiniteNumber)that).decimal) == 0;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = getKind().hashCode();
    if (getKind() == NumberKind.FINITE) {
      // Stripping trailing zeros keeps the hash consistent with equals, since 1.0 and 1.00 both
      // hash as 1.
      result = 31 * result + ((FiniteNumber)this).decimal.stripTrailingZeros().hashCode();
    }
    return result;
  }

}
