/*
 * Gives read access to the content a graph node carries.
 */
package de.cybenix.utils.graph;

public interface Node2<C> {
  C getContent();
}
