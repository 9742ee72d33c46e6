/*
 * Describes a node that selects items by a node type selection, fetch strategy and property
 * filter, and fans out to other nodes through its edges. Default methods derive the first forward
 * edge and target, visitor dispatch and categories from getRelations and getNodeType; identity
 * rests on the identifier alone.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Optional;
import java.util.stream.Stream;

public interface FilteredNode extends Node2 {
  /**
   * First in the order getRelations streams; for builder nodes that is insertion order, since
   * GraphBuilder gives them a LinkedHashSet.
   */
  default Optional<Edge> findFirstForwardEdge() {
    return getRelations().filter(Edge::isForward).findFirst();
  }

  default Optional<Node2> getFirstForwardTarget() {
    return findFirstForwardEdge().map(Edge::getTarget);
  }

  Selection getNodeType();

  FetchStrategy getFetchStrategy();

  PropertyFilter getPropertyFilter();

  @Override
  default boolean isRelation() {
    return false;
  };

  @Override
  default boolean isNodeType() {
    return true;
  }

  @Override
  default <T> T accept(NodeVisitor<T> visitor) {
    return visitor.visitFilteredNode(this);
  }

  @Override
  default <T> T accept(Visitor<T> visitor) {
    return visitor.visitFilteredNode(this);
  }

  static boolean sameNode(FilteredNode first, FilteredNode second) {
    return first.getIdentifier().equals(second.getIdentifier());
  }

  static int nodeHash(FilteredNode node) {
    return node.getIdentifier().hashCode();
  }

  FilteredNode withPropertyFilter(PropertyFilter propertyFilter);

  @Override
  default Stream<Concept> streamCategories() {
    // Recursive: this node's type atoms first, then each target's categories, so the whole subtree
    // is collected and repeats are kept.
    return Stream.concat(
        getNodeType().atoms(),
        getTargets().flatMap(Node2::streamCategories)
    );
  }
}
