/*
 * Bundles three values in final fields, with value-based equals and hashCode, so equal triples
 * behave alike as map keys or set members.
 */
package de.cybenix.utils.pair;

import java.util.Objects;

/**
 * Three values held together, the three-element counterpart of {@link Pair}.
 */
public class Triple<A, B, C> {
  private final A first;
  private final B second;
  private final C third;

  public Triple(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * The accessors value, model and texts return the first, second and third component.
   */
  public A value() {
    return first;
  }

  public B model() {
    return second;
  }

  public C texts() {
    return third;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass rather than instanceof, so an instance of a subclass never equals a plain Triple.
    if (o == null || getClass() != o.getClass()) return false;
    Triple<?, ?, ?> triple = (Triple<?, ?, ?>) o;
    return Objects.equals(first, triple.first) && Objects.equals(second, triple.second)
        && Objects.equals(third, triple.third);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second, third);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ", " + third + ")";
  }
}
