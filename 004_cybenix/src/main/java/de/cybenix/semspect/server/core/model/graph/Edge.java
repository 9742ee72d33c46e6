/*
 * Defines a directed relation from an origin node to a target node, carrying a relation concept, a
 * direction, forward and backpropagation flags and a replaceable property filter.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public interface Edge extends Visitable {
  TopConcept getRelation();

  Node2 getTarget();

  FilteredNode getOriginNode();

  Direction getDirection();

  /**
   * Dispatches to visitEdge of the traversal visitor, as accept does for the general visitor.
   */
  default <T> T acceptSpec(TraversalVisitor<T> visitor) {
    return visitor.visitEdge(this);
  }

  @Override
  default <T> T accept(Visitor<T> visitor) {
    return visitor.visitEdge(this);
  }

  boolean isForward();

  boolean isBackpropagation();

  PropertyFilter getPropertyFilter();

  void setPropertyFilter(PropertyFilter propertyFilter);
}
