/*
 * Link between two identifiers whose identity is its source: getIdentifier, equality, hash and
 * ordering all use the source, and the target is reached only through getTargetNode.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;

import java.util.stream.Stream;

public class LinkImpl implements Link {
  private final Identifier sourceNode;
  private final Identifier targetNode;

  public LinkImpl(Identifier sourceNode, Identifier targetNode) {
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
  }

  public Identifier getTargetNode() {
    return targetNode;
  }

  @Override
  public Identifier getIdentifier() {
    return sourceNode;
  }

  /**
   * Ordering compares this link's identifier (the source) with the other's identifier, as equality
   * does.
   */
  @Override
  public int compareWith(Keyed other) {
    return getIdentifier().compareTo(other.getIdentifier());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, unlike FilteredNodeImpl, so a LinkImpl never equals a
    // FilteredNode with the same identifier.
    if (o == null || getClass() != o.getClass()) return false;
    return Node2.sameNode(this, (LinkImpl) o);
  }

  @Override
  public int hashCode() {
    return Node2.nodeHash(this);
  }

  @Override
  public Stream<Concept> streamCategories() {
    // Links contribute no categories to FilteredNode.streamCategories.
    return Stream.empty();
  }

  @Override
  public int compareTo(Object o) {
    // A non-Keyed argument fails with ClassCastException.
    return compareWith((Keyed) o);
  }
}
