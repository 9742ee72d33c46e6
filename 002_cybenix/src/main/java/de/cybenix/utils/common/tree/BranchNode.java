/*
 * A tree node that keeps its children in a list in insertion order and refuses any child that
 * would close a cycle.
 */
package de.cybenix.utils.common.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class BranchNode<T> extends TreeNode2<T> {
  private final ArrayList<TreeNode2<T>> children;

  protected BranchNode(T element) {
    super(element);

    this.children = new ArrayList<>();
  }

  @Override
  public void addChild(TreeNode2<T> child) {
    // Rejects the node itself or a child whose subtree already holds this node; the check walks
    // the whole subtree. setParent runs before the list insert, so a child that already has a
    // parent throws and is not added.
    if (child == this || child.getDescendants().contains(this)) {
      throw new CycleException();
    }

    child.setParent(this);
    children.add(child);
  }

  @Override
  public Collection<TreeNode2<T>> getChildren() {
    return children;
  }

  @Override
  public Collection<TreeNode2<T>> getDescendants() {
    // Recurses through every child into a new set, so each node appears once; unlike getChildren,
    // which returns the live list, the result is a fresh copy.
    final Set<TreeNode2<T>> allDescendants = new HashSet<>();

    for (TreeNode2<T> c : children) {
      allDescendants.add(c);
      allDescendants.addAll(c.getDescendants());
    }

    return allDescendants;
  }
}
