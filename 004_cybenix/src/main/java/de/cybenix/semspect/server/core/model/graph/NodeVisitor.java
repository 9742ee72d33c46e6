/*
 * Visitor over the three node forms, selected by each node's accept.
 */
package de.cybenix.semspect.server.core.model.graph;

public interface NodeVisitor<T> {
  T visitNode(Node2 node);

  T visitFilteredNode(FilteredNode node);

  T visitLink(Link link);
}
