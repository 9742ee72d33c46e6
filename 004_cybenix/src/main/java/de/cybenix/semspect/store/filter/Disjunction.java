/*
 * Represents an OR over child constraints and is the counterpart of Conjunction in a constraint
 * tree. Its list can be replaced through setConstraints. Equality, hashing, copying and streaming
 * follow the same rules as in Conjunction: comparison as sets, an order-independent hash, a deep
 * copy and a depth-first walk.
 */
package de.cybenix.semspect.store.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class Disjunction extends Constraint {

  private List<Constraint> constraints;

  public Disjunction() {
    super(false);
    this.constraints = new ArrayList<>();
  }

  public Disjunction(Constraint... items) {
    super(false);
    this.constraints = new ArrayList<>();
    Collections.addAll(this.constraints, items);
  }

  /**
   * Keeps the caller's list itself; a list from Collections.singletonList, such as the one
   * Conjunction.addConstraint passes in, cannot be added to.
   */
  public Disjunction(List<Constraint> constraints) {
    super(false);
    this.constraints = constraints;
  }

  /**
   * Copies each child through its own copy; the result starts with cost 0 and minus false.
   */
  public Disjunction deepCopy() {
    List<Constraint> copy = new ArrayList<>(this.constraints.size());
    for (Constraint c : this.constraints) {
      copy.add(c.copy());
    }
    return new Disjunction(copy);
  }

  @Override
  protected String describe() {
    return toString();
  }

  /**
   * The wildcard type stops callers from adding elements through this view, but the list returned
   * is the live one.
   */
  public List<? extends Constraint> getConstraints() {
    return constraints;
  }

  public void setConstraints(List<Constraint> constraints) {
    this.constraints = constraints;
  }

  @Override
  public String toString() {
    return constraints.stream()
      .map(c -> "(" + c.toString() + ")")
      .collect(Collectors.joining("\n OR "));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    Disjunction that = (Disjunction) o;
    // Order and duplicates are ignored, so (A OR B) equals (B OR A OR B).
    return Objects.equals(new UnifiedSet<>(this.constraints), new UnifiedSet<>(that.constraints));
  }

  @Override
  public int hashCode() {
    // Summing the hashes of the distinct children gives equal sets equal hashes whatever the
    // order.
    return this.constraints.stream().distinct().mapToInt(Constraint::hashCode).sum();
  }

  @Override
  public Stream<Constraint> stream() {
    // Yields this disjunction first, then the stream of each child in list order.
    return Stream.concat(
      Stream.of(this),
      this.constraints.stream().flatMap(Constraint::stream));
  }

  @Override
  public Constraint copy() {
    return deepCopy();
  }

  @Override
  public Object clone() {
    return deepCopy();
  }
}
