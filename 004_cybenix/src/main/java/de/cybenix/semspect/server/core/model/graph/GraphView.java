/*
 * Read-only Traversal view over a GraphBuilder, returning its live node set and root without
 * copying.
 */
package de.cybenix.semspect.server.core.model.graph;

import java.util.Collection;

class GraphView implements Traversal {

  final GraphBuilder builder;

  GraphView(GraphBuilder builder) {
    this.builder = builder;
  }

  @Override
  public Collection<Node2> getNodes() {
    return builder.nodes;
  }

  @Override
  public Node2 getRoot() {
    return builder.root;
  }
}
