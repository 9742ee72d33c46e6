/*
 * Builds two-level trees: each element becomes a BranchNode, and buildTree hangs all given
 * elements directly under the root node.
 */
package de.cybenix.utils.common.tree;

public class DefaultNodeFactory<T> implements NodeFactory<T> {
  @Override
  public TreeNode2<T> createNode(T root) {
    return new BranchNode<>(root);
  }

  @Override
  public TreeNode2<T> buildTree(T treeRoot, Iterable<T> treeNode) {
    final TreeNode2<T> root = createNode(treeRoot);
    addChildren(root, treeNode);
    return root;
  }

  @Override
  public void addChildren(TreeNode2<T> parent, Iterable<T> elements) {
    // Each element gets a fresh node, so equal elements become separate sibling nodes.
    elements.forEach(e -> parent.addChild(createNode(e)));
  }
}
