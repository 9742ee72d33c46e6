/*
 * Holds the values of one edge as given to the constructor; GraphBuilder.addRelation creates these
 * and registers each with its origin node. Every field is fixed after construction except the
 * property filter, which setPropertyFilter replaces in place, so every holder of the edge sees the
 * change.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public class EdgeImpl implements Edge {
  private final TopConcept relation;
  private final Node2 target;
  private final FilteredNode originNode;
  private final Direction direction;
  private final boolean forward;
  private final boolean backpropagation;
  /**
   * Only mutable field; it is PropertyFilter.EMPTY when the builder overload without a filter is
   * used.
   */
  private PropertyFilter propertyFilter;

  /**
   * Stores the arguments as given, with no null checks or copying.
   */
  public EdgeImpl(
      TopConcept relation,
      Node2 target,
      FilteredNode originNode,
      Direction direction,
      boolean forward,
      boolean backpropagation,
      PropertyFilter propertyFilter) {
    this.relation = relation;
    this.target = target;
    this.originNode = originNode;
    this.direction = direction;
    this.forward = forward;
    this.backpropagation = backpropagation;
    this.propertyFilter = propertyFilter;
  }

  @Override
  public TopConcept getRelation() {
    return relation;
  }

  @Override
  public Node2 getTarget() {
    return target;
  }

  @Override
  public FilteredNode getOriginNode() {
    return originNode;
  }

  @Override
  public Direction getDirection() {
    return direction;
  }

  @Override
  public boolean isForward() {
    return forward;
  }

  @Override
  public boolean isBackpropagation() {
    return backpropagation;
  }

  @Override
  public PropertyFilter getPropertyFilter() {
    return propertyFilter;
  }

  @Override
  public void setPropertyFilter(PropertyFilter propertyFilter) {
    this.propertyFilter = propertyFilter;
  }
}
