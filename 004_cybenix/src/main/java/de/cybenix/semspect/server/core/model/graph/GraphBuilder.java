/*
 * Assembles a query graph step by step: nodes and links go into one shared node set, edges are
 * attached to their origin node, and a root is chosen separately. The addNode overloads fill in
 * FetchStrategy.EMPTY and PropertyFilter.EMPTY for omitted arguments and all end in
 * addNodeWithFilter. asTraversal exposes the builder's live state, so calls made after it remain
 * visible.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class GraphBuilder {
  final Set<Node2> nodes = CollectionUtils.newSet();
  /**
   * Null until setRoot is called; GraphView returns it as is.
   */
  Node2 root;

  /**
   * Creates a Link node keyed by the source identifier and adds it to the node set; no Edge is
   * created.
   */
  public Link addEdge(Identifier source, Identifier target) {
    final LinkImpl link = new LinkImpl(source, target);
    nodes.add(link);
    return link;
  }

  public FilteredNodeImpl addNodeByName(String name, Selection selection, boolean expanded) {
    return addNode(ModelFactory.identifierOf(name), selection, expanded);
  }

  public FilteredNodeImpl addNode(Identifier identifier, Selection selection, boolean expanded) {
    return addNodeWithMode(identifier, selection, FetchStrategy.EMPTY, expanded);
  }

  public FilteredNodeImpl addNodeWithMode(Identifier identifier, Selection selection, FetchStrategy fetchStrategy, boolean expanded) {
    return addNodeWithFilter(identifier, selection, fetchStrategy, PropertyFilter.EMPTY, expanded);
  }

  public FilteredNodeImpl addNodeWithFilter(Identifier identifier, Selection selection, FetchStrategy fetchStrategy, PropertyFilter propertyFilter, boolean expanded) {
    // The LinkedHashSet keeps relations in insertion order, which fixes the order
    // findFirstForwardEdge sees.
    final FilteredNodeImpl node = new FilteredNodeImpl(identifier, selection, fetchStrategy, propertyFilter, new LinkedHashSet<>(), expanded);
    nodes.add(node);
    return node;
  }

  public Optional<Node2> findNode(Identifier identifier) {
    // Linear scan; returns the first match in the set's iteration order, or empty.
    return nodes.stream().filter(node -> node.getIdentifier().equals(identifier)).findFirst();
  }

  public Edge addRelation(Node2 target, TopConcept graph, FilteredNodeImpl originNode, Direction direction, boolean forward, boolean backpropagation) {
    return addRelation(target, graph, originNode, direction, forward, backpropagation, PropertyFilter.EMPTY);
  }

  public Edge addRelation(Node2 target, TopConcept graph, FilteredNodeImpl originNode, Direction direction, boolean forward, boolean backpropagation, PropertyFilter propertyFilter) {
    // The target is not added to the node set here; only the origin node records the edge.
    final EdgeImpl edge = new EdgeImpl(graph, target, originNode, direction, forward, backpropagation, propertyFilter);
    originNode.addRelation(edge);
    return edge;
  }

  public void setRoot(Node2 root) {
    this.root = root;
  }

  public Traversal asTraversal() {
    return new GraphView(this);
  }
}
