/*
 * Wraps elements in DefaultTreeNode instances; createTree builds a root and attaches one new child
 * node per element, so children have no grandchildren.
 */
package de.cybenix.utils.tree;

public class DefaultTreeFactory<T> implements TreeFactory<T> {
	@Override
	public TreeNode2<T> createNode(T element) {
		return new DefaultTreeNode<>(element);
	}

	@Override
	public TreeNode2<T> createTree(T element, Iterable<T> children) {
		var root = createNode(element);
		attachAll(root, children);
		return root;
	}

	@Override
	public void attachAll(TreeNode2<T> root, Iterable<T> children) {
		// Each element gets a fresh node, so duplicate elements yield separate child nodes.
		children.forEach(element -> root.addChild(createNode(element)));
	}
}
