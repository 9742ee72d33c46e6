/*
 * Creates tree nodes from plain elements and attaches new child nodes to an existing root.
 */
package de.cybenix.utils.tree;

public interface TreeFactory<T> {
	TreeNode2<T> createNode(T element);

	TreeNode2<T> createTree(T root, Iterable<T> children);

	void attachAll(TreeNode2<T> root, Iterable<T> children);
}
