/*
 * Node form of a link: it reports itself as a relation rather than a node type, always expanded,
 * with no outgoing edges, and dispatches to visitLink.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.stream.Stream;

public interface Link extends Node2 {
  Identifier getTargetNode();

  @Override
  default boolean isRelation() {
    return true;
  }

  @Override
  default boolean isNodeType() {
    return false;
  }

  @Override
  default boolean isExpanded() {
    return true;
  }

  @Override
  default Stream<Edge> getRelations() {
    return Stream.empty();
  }

  @Override
  default <T> T accept(NodeVisitor<T> visitor) {
    return visitor.visitLink(this);
  }

  @Override
  default <T> T accept(Visitor<T> visitor) {
    return visitor.visitLink(this);
  }
}
