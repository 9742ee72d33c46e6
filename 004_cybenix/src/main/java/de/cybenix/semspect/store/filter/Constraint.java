/*
 * Base type for the filter constraints. Each constraint carries a negation flag and a cost
 * estimate, and each subclass supplies copy and a describe text. The natural ordering is by cost,
 * which is how conjunctions are sorted cheapest first.
 */
package de.cybenix.semspect.store.filter;

import java.util.Objects;
import java.util.stream.Stream;

public abstract class Constraint implements Comparable {

  /**
   * When true the constraint is negated, and toString then wraps the description in MINUS braces.
   */
  protected boolean minus;

  /**
   * Stays at 0 until an estimator sets it; larger values are placed later by compareTo.
   */
  protected long cost;

  public Constraint(boolean minus) {
    this.minus = minus;
  }

  public boolean getMinus() {
    return minus;
  }

  public void setMinus(boolean minus) {
    this.minus = minus;
  }

  public long getCost() {
    return cost;
  }

  public void setCost(long costEstimation) {
    this.cost = costEstimation;
  }

  public abstract Constraint copy();

  public int compareByCost(Constraint o) {
    int cc = Long.compare(this.cost, o.cost); // compare costs
    if (cc == 0) { // if equal
      // When costs are equal, the hash codes decide, so ties still get a fixed order. Two distinct
      // constraints with the same cost and the same hash compare as 0.
      return Integer.compare(this.hashCode(), o.hashCode()); // pick arbitrary order by hashcode
    } else {
      return cc;
    }
  }

  protected abstract String describe();

  @Override
  public String toString() {
    String desc = describe();
    if (this.minus) {
      desc = "MINUS { %s }".formatted(desc);
    }
    return desc;
  }

  public Stream<Constraint> stream() {
    return Stream.of(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Constraint that = (Constraint) o;
    return minus == that.minus;
  }

  @Override
  public int hashCode() {
    return Objects.hash(minus);
  }

 @Override
  public Object clone() {
    return copy();
  }

  @Override
  public int compareTo(Object o) {
    // Comparable is used here as a raw type, so passing an object that is not a Constraint throws
    // ClassCastException.
    return compareByCost((Constraint) o);
  }
}
