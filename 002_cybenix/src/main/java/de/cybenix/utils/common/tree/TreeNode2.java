/*
 * Abstract tree node holding one element and at most one parent, while subclasses decide how
 * children and descendants are stored. The filter and element helpers all build on getChildren and
 * getDescendants, testing or mapping nodes through their elements and collecting into fresh sets.
 * The parent link is set once through setParent, as BranchNode.addChild does before storing a
 * child.
 */
package de.cybenix.utils.common.tree;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A {@linkplain TreeNode2} is a structure that holds an element and arbitrarily many children {@linkplain
 * TreeNode2}.
 */
public abstract class TreeNode2<T> {
  private final T element;
  /**
   * Null until setParent is first called and fixed afterwards.
   */
  private TreeNode2<T> parent;

  protected TreeNode2(T element) {
    this.element = element;
  }

  public void setParent(TreeNode2<T> parent) {
    // A parent can be assigned only once; a second call, even with the same node, throws, so a
    // node cannot be moved to another parent.
    if (this.parent != null) {
      throw new MultipleParentException();
    }

    this.parent = parent;
  }

  public abstract void addChild(TreeNode2<T> root);

  /**
   * Performs {@code addChild(head)} for each {@code head} in {@code tail}
   *
   * @param tail the children to add to this tree.
   */
  public void addChildren(Iterable<TreeNode2<T>> tail) {
    tail.forEach(this::addChild);
  }

  public abstract Collection<TreeNode2<T>> getChildren();

  public Collection<TreeNode2<T>> filterChildren(Predicate<T> predicate) {
    // Nodes do not override equals, so the set removes duplicates by identity only, and the order
    // of the children is lost.
    return getChildren().stream().filter((child) -> predicate.test(child.getElement())).collect(Collectors.toSet());
  }

  public abstract Collection<TreeNode2<T>> getDescendants();

  public Collection<TreeNode2<T>> filterDescendants(Predicate<T> predicate) {
    return getDescendants().stream().filter((child) -> predicate.test(child.getElement())).collect(Collectors.toSet());
  }

  public Optional<TreeNode2<T>> getParent() {
    return Optional.ofNullable(parent);
  }

  public T getElement() {
    return element;
  }

  public Collection<T> getChildElements() {
    // Equal elements of different children collapse into one entry: children holding a, b, a give
    // a two-element set.
    return getChildren().stream().map(TreeNode2::getElement).collect(Collectors.toSet());
  }

  public Collection<T> findChildElements(Predicate<T> predicate) {
    return filterChildren(predicate).stream().map(TreeNode2::getElement).collect(Collectors.toSet());
  }


  public Collection<T> getDescendantElements() {
    return getDescendants().stream().map(TreeNode2::getElement).collect(Collectors.toSet());
  }

  public Collection<T> findDescendantElements(Predicate<T> predicate) {
    return filterDescendants(predicate).stream().map(TreeNode2::getElement).collect(Collectors.toSet());
  }

  @Override
  public String toString() {
    // The parent is printed by element only, so printing does not recurse back up; children are
    // printed through their own toString, descending the whole subtree.
    return "Tree{"
           + "element=" + element
           + ", parent=" + (parent == null ? null : parent.getElement())
           + ", children{" + getChildren().toString() + "}"
           + '}';
  }
}
