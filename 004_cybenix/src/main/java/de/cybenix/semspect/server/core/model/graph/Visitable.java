/*
 * Single double-dispatch entry point, implemented by edges and nodes.
 */
package de.cybenix.semspect.server.core.model.graph;

public interface Visitable {
  <T> T accept(Visitor<T> visitor);
}
