/*
 * General visitor whose method is chosen by each Visitable's accept.
 */
package de.cybenix.semspect.server.core.model.graph;

public interface Visitor<T> {
  T visitVisitable(Visitable visitable);

  T visitLink(Link link);

  T visitEdge(Edge edge);

  T visitFilteredNode(FilteredNode node);
}
