package de.cybenix.semspect.server.core.model.graph;

/**
 * Extends node visiting with callbacks for a whole traversal and edges.
 */
public interface TraversalVisitor<T> extends NodeVisitor<T> {
  T visitTraversal(Traversal tree);

  T visitEdge(Edge edge);
}
