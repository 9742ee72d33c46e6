/*
 * Overlay over another CountedNode: each getter returns the value set here if any, else the
 * base's, so fields can be overridden without touching the base.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;

import java.util.Objects;

import javax.annotation.Nonnull;

public class CountedNodeBuilder implements CountedNode {
  private final CountedNode base;
  private FilteredNode node;
  /**
   * Boxed so null can mark an unset count; setCount(null) returns to the base count.
   */
  private Long count;
  private Identifier sortKey;

  public CountedNodeBuilder setNode(FilteredNode node) {
    this.node = node;
    return this;
  }

  public CountedNodeBuilder setCount(Long count) {
    this.count = count;
    return this;
  }

  public CountedNodeBuilder setSortKey(Identifier sortKey) {
    this.sortKey = sortKey;
    return this;
  }

  public CountedNodeBuilder(CountedNode base) {
    this.base = base;
  }

  @Override
  public FilteredNode getNode() {
    if (node != null) return node;
    return base.getNode();
  }

  @Override
  public long getCount() {
    // E.g. base count 12 and setCount(5L) gives 5; without setCount it reads 12 from the base on
    // each call.
    if (count != null) return count;
    return base.getCount();
  }

  @Override
  public Identifier getIdentifier() {
    // The sort key override replaces the base identifier for ordering, equality and hashing alike.
    if (sortKey != null) return sortKey;
    return base.getIdentifier();
  }

  @Override
  public int compareWith(@Nonnull Keyed other) {
    return getIdentifier().compareTo(other.getIdentifier());
  }

  /**
   * Equality and hash use the effective identifier, which is the override if set, else the
   * base's, consistent with compareWith.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Only another builder can be equal, never the base node itself, even with the same
    // identifier.
    if (o == null || getClass() != o.getClass()) return false;
    CountedNodeBuilder other = (CountedNodeBuilder) o;
    return Objects.equals(getIdentifier(), other.getIdentifier());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getIdentifier());
  }

  @Override
  public int compareTo(@Nonnull Object o) {
    return compareWith((Keyed) o);
  }

  @Override
  public Node2 getNodeRef() {
    return getNode();
  }
}
