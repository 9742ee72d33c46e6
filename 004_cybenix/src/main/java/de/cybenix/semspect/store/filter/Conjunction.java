/*
 * Represents an AND over a list of child constraints and nests with Disjunction to form a tree.
 * addConstraint wraps a single child in a one-element disjunction, so the list reads as an AND of
 * ORs. The cost estimator sets each child's cost and then sorts the list cheapest first, the same
 * order that sortConstraints gives. Equality treats the list as a set, and stream walks the tree
 * depth first, yielding each node before its children.
 */
package de.cybenix.semspect.store.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class Conjunction extends Constraint {

  private final List<Constraint> constraints;

  public Conjunction() {
    super(false);
    this.constraints = new ArrayList<>();
  }

  public Conjunction(List<Constraint> constraints) {
    super(false);
    // Keeps the caller's list rather than a copy, so both sides see later additions and any
    // sorting.
    this.constraints = constraints;
  }

  public Conjunction(Constraint item) {
    super(false);
    this.constraints = new ArrayList<>();
    this.constraints.add(item);
  }

  /**
   * A call with a single argument picks the Constraint overload instead; both forms give a
   * one-element list.
   */
  public Conjunction(Constraint... items) {
    super(false);
    this.constraints = new ArrayList<>();
    this.constraints.addAll(Arrays.asList(items));
  }

  /**
   * Each child is duplicated through its own copy, so nested trees are duplicated too. The new
   * conjunction starts with cost 0 and minus false.
   */
  public Conjunction deepCopy() {
    List<Constraint> copy = new ArrayList<>(this.constraints.size());
    for (Constraint c : this.constraints) {
      copy.add(c.copy());
    }
    return new Conjunction(copy);
  }

  public List<Constraint> getConstraints() {
    return constraints;
  }

  public void sortConstraints() {
    // Orders the children by ascending cost through Constraint.compareTo, with ties broken by hash
    // code.
    Collections.sort(this.constraints);
  }

  public void addConstraint(Constraint constraint) {
    // The singleton list is immutable, so the disjunction added here cannot take more entries
    // later.
    this.constraints.add(new Disjunction(Collections.singletonList(constraint)));
  }

  public void addDisjunction(Disjunction disjunction) {
    this.constraints.add(disjunction);
  }

  @Override
  protected String describe() {
    // Delegates to the overridden toString, which never calls describe, so the two methods do not
    // call each other in a loop.
    return toString();
  }

  @Override
  public String toString() {
    return constraints
      .stream()
      .map(c -> "(" + c.toString() + ")")
      .collect(Collectors.joining("\n AND "));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    Conjunction that = (Conjunction) o;
    // Comparing as sets makes order and duplicates irrelevant: [A, B, A] equals [B, A].
    return Objects.equals(new UnifiedSet<>(this.constraints), new UnifiedSet<>(that.constraints));
  }

  @Override
  public int hashCode() {
    // Sums the hash codes of the distinct children, so the hash agrees with the set-based equals
    // whatever the order.
    return this.constraints.stream().distinct().mapToInt(Constraint::hashCode).sum();
  }

  @Override
  public Stream<Constraint> stream() {
    // Pre-order walk: for AND(x, OR(y, z)) it yields the AND, then x, then the OR, then y, then z.
    return Stream.concat(
        Stream.of(this),
        this.constraints.stream().flatMap(Constraint::stream)
      );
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
