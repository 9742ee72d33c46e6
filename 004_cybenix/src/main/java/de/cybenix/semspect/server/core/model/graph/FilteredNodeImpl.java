/*
 * Mutable FilteredNode whose type, fetch strategy, property filter and relation set can be swapped
 * through chaining setters, while the identifier and expanded flag stay fixed. GraphBuilder
 * creates it with an empty LinkedHashSet and fills it through addRelation. Equality and hash use
 * only the identifier, so changing any other field never moves it in a hash set.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Set;
import java.util.stream.Stream;

public class FilteredNodeImpl implements FilteredNode {
  private final Identifier nodeKey;
  private Selection nodeType;
  private FetchStrategy fetchStrategy;
  private PropertyFilter propertyFilter;
  /**
   * Held by reference, not copied; addRelation mutates this set, so it must accept additions.
   */
  private Set<Edge> relations;
  private final boolean expanded;

  public FilteredNodeImpl(Identifier nodeKey, Selection nodeType, FetchStrategy fetchStrategy, PropertyFilter propertyFilter, Set<Edge> relations, boolean expanded) {
    this.nodeKey = nodeKey;
    this.nodeType = nodeType;
    this.fetchStrategy = fetchStrategy;
    this.propertyFilter = propertyFilter;
    this.relations = relations;
    this.expanded = expanded;
  }

  public Selection getNodeType() {
    return nodeType;
  }

  public FetchStrategy getFetchStrategy() {
    return fetchStrategy;
  }

  public PropertyFilter getPropertyFilter() {
    return propertyFilter;
  }

  @Override
  public boolean isExpanded() {
    return expanded;
  }

  public Stream<Edge> getRelations() {
    return relations.stream();
  }

  /**
   * Package-private; GraphBuilder.addRelation calls it after building the EdgeImpl.
   */
  void addRelation(EdgeImpl edge) {
    relations.add(edge);
  }

  @Override
  public Identifier getIdentifier() {
    return nodeKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Accepts any FilteredNode implementation, not just this class, and compares identifiers only.
    if (o instanceof FilteredNode other) {
      return FilteredNode.sameNode(this, other);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return FilteredNode.nodeHash(this);
  }

  public FilteredNodeImpl setNodeType(Selection nodeType) {
    this.nodeType = nodeType;
    return this;
  }

  public FilteredNodeImpl setFetchStrategy(FetchStrategy fetchStrategy) {
    this.fetchStrategy = fetchStrategy;
    return this;
  }

  public FilteredNodeImpl setPropertyFilter(PropertyFilter propertyFilter) {
    this.propertyFilter = propertyFilter;
    return this;
  }

  /**
   * Mutates and returns this same instance rather than a new node.
   */
  public FilteredNode withPropertyFilter(PropertyFilter propertyFilter) {
    return setPropertyFilter(propertyFilter);
  }

  public FilteredNodeImpl setRelations(Set<Edge> relations) {
    this.relations = relations;
    return this;
  }
}
