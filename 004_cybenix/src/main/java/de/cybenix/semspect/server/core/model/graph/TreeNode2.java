/*
 * Tree wrapper pairing a graph node with its child tree nodes.
 */
package de.cybenix.semspect.server.core.model.graph;

import java.util.Collection;

public interface TreeNode2 {
  Node2 getNode();
  Collection<TreeNode2> getChildren();
}
