/*
 * Whole graph as a node collection plus root, visitable through TraversalVisitor.
 */
package de.cybenix.semspect.server.core.model.graph;

import java.util.Collection;

public interface Traversal {
  Collection<Node2> getNodes();
  Node2 getRoot();

  default <T> T acceptSpec(TraversalVisitor<T> visitor) {
    return visitor.visitTraversal(this);
  }
}
