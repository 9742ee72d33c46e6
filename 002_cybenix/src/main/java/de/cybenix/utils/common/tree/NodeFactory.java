/*
 * Contract for creating tree nodes from elements and attaching element nodes under a parent.
 */
package de.cybenix.utils.common.tree;

public interface NodeFactory<T> {
  TreeNode2<T> createNode(T root);

  TreeNode2<T> buildTree(T treeRoot, Iterable<T> treeNode);

  void addChildren(TreeNode2<T> parent, Iterable<T> elements);
}
