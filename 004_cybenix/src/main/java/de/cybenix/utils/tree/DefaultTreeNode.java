/*
 * Keeps children in a list in insertion order, rejects any child that would close a cycle, and
 * gathers descendants by recursing through every child.
 */
package de.cybenix.utils.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class DefaultTreeNode<T> extends TreeNode2<T> {
	private final ArrayList<TreeNode2<T>> children = new ArrayList<>();

	protected DefaultTreeNode(T element) {
		super(element);
	}

	@Override
	public void addChild(TreeNode2<T> child) {
		// The check walks the child's whole subtree and runs before setParent, so a rejected child
		// is left without a parent.
		if (child == this || child.getDescendants().contains(this)) {
			throw new CycleException();
		}
		// setParent runs before the add, so a child that already has a parent throws and is never
		// listed.
		child.setParent(this);
		children.add(child);
	}

	@Override
	public Collection<TreeNode2<T>> getChildren() {
		return children;
	}

	@Override
	public Collection<TreeNode2<T>> getDescendants() {
		var descendants = new HashSet<TreeNode2<T>>();
		for (var child : children) {
			descendants.add(child);
			descendants.addAll(child.getDescendants());
		}
		return descendants;
	}
}
