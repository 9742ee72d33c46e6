/*
 * CountedNode whose count is computed on demand by a supplier, while the node and sort key are
 * fixed; identity and ordering use the sort key.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;

import java.util.Objects;
import java.util.function.Supplier;

public class LazyCountedNode implements CountedNode {
  private final FilteredNode node;
  private final Identifier sortKey;
  private final Supplier<Long> countSupplier;

  public LazyCountedNode(FilteredNode node, Identifier sortKey, Supplier<Long> countSupplier) {
    this.node = node;
    this.sortKey = sortKey;
    this.countSupplier = countSupplier;
  }

  @Override
  public FilteredNode getNode() {
    return node;
  }

  @Override
  public long getCount() {
    // Calls the supplier on every call, with no caching; a null from it fails on unboxing with
    // NullPointerException.
    return countSupplier.get();
  }

  @Override
  public Identifier getIdentifier() {
    return sortKey;
  }

  @Override
  public int compareWith(Keyed other) {
    // Uses sortKey directly, the same value getIdentifier returns.
    return sortKey.compareTo(other.getIdentifier());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Equality needs the exact class and equal sort keys; the node and count are not compared.
    if (o == null || getClass() != o.getClass()) return false;
    LazyCountedNode other = (LazyCountedNode) o;
    return Objects.equals(getIdentifier(), other.getIdentifier());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getIdentifier());
  }

  @Override
  public int compareTo(Object o) {
    return compareWith((Keyed) o);
  }

  @Override
  public Node2 getNodeRef() {
    return getNode();
  }
}
