/*
 * Common node contract: relation, type and expanded flags, an edge stream, and traversals derived
 * from it, with identity by identifier.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.utils.cast.Castable;

import java.util.function.Supplier;
import java.util.stream.Stream;

public interface Node2 extends Visitable, Keyed, Castable {
  boolean isRelation();

  boolean isNodeType();

  boolean isExpanded();

  /**
   * Returns this cast to type, or throws the exception the supplier builds when it is not an
   * instance.
   */
  default <T extends Node2, E extends RuntimeException> T castTo(Class<T> type, Supplier<E> supplier) {
    if (!type.isInstance(this)) {
      throw supplier.get();
    }
    return type.cast(this);
  }

  default Stream<Edge> getBackpropagations() {
    // Keeps edges marked backpropagation that are not also forward.
    return getRelations()
        .filter(Edge::isBackpropagation)
        .filter(edge -> !edge.isForward());
  }

  Stream<Edge> getRelations();

  default Stream<Node2> getTargets() {
    return getRelations().map(Edge::getTarget);
  }

  default Stream<Node2> getDescendants() {
    // Preorder walk: this node, then each target's descendants in edge order; a node reached by
    // two paths appears twice.
    return Stream.concat(
        Stream.of(this),
        getTargets().flatMap(Node2::getDescendants));
  }

  default <T> T accept(NodeVisitor<T> visitor) {
    return visitor.visitNode(this);
  }

  Stream<Concept> streamCategories();

  static boolean sameNode(Node2 first, Node2 second) {
    return first.getIdentifier().equals(second.getIdentifier());
  }

  static int nodeHash(Node2 node) {
    return node.getIdentifier().hashCode();
  }
}
