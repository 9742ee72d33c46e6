/*
 * Base of a tree node holding one element and at most one parent. Subclasses supply the child
 * storage, the descendant walk and the attach logic. The find and element methods filter those
 * collections by each node's element and gather the results into sets.
 */
package de.cybenix.utils.tree;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class TreeNode2<T> {
	private final T element;
	/**
	 * Null until setParent is first called; it can be set only once, so a node belongs to at most
	 * one parent.
	 */
	private TreeNode2<T> parent;

	protected TreeNode2(T element) {
		this.element = element;
	}

	/**
	 * Only records the parent and does not add this node to the parent's children;
	 * DefaultTreeNode.addChild calls it as part of attaching.
	 */
	public void setParent(TreeNode2<T> parent) {
		if (this.parent != null) {
			throw new AlreadyAttachedException();
		}
		this.parent = parent;
	}

	public abstract void addChild(TreeNode2<T> child);

	/**
	 * Adds in iteration order; if one child throws, the children added before it stay attached.
	 */
	public void addChildren(Iterable<TreeNode2<T>> children) {
		children.forEach(this::addChild);
	}

	public abstract Collection<TreeNode2<T>> getChildren();

	/**
	 * Collected into a set, so child order is not kept.
	 */
	public Collection<TreeNode2<T>> findChildren(Predicate<T> condition) {
		return getChildren().stream()
				.filter(node -> condition.test(node.getElement()))
				.collect(Collectors.toSet());
	}

	public abstract Collection<TreeNode2<T>> getDescendants();

	public Collection<TreeNode2<T>> findDescendants(Predicate<T> condition) {
		return getDescendants().stream()
				.filter(node -> condition.test(node.getElement()))
				.collect(Collectors.toSet());
	}

	public Optional<TreeNode2<T>> getParent() {
		return Optional.ofNullable(parent);
	}

	public T getElement() {
		return element;
	}

	/**
	 * Collected into a set, so children with equal elements collapse, e.g. two child nodes both
	 * holding "a" give a one-element result.
	 */
	public Collection<T> getChildElements() {
		return getChildren().stream()
				.map(TreeNode2::getElement)
				.collect(Collectors.toSet());
	}

	public Collection<T> getChildElements(Predicate<T> condition) {
		return findChildren(condition).stream()
				.map(TreeNode2::getElement)
				.collect(Collectors.toSet());
	}

	public Collection<T> getDescendantElements() {
		return getDescendants().stream()
				.map(TreeNode2::getElement)
				.collect(Collectors.toSet());
	}

	public Collection<T> getDescendantElements(Predicate<T> condition) {
		return findDescendants(condition).stream()
				.map(TreeNode2::getElement)
				.collect(Collectors.toSet());
	}

	@Override
	public String toString() {
		// Only the parent's element is printed, as the parent's own string would contain this node again
		return "Tree{" +
				"element=" + element +
				", parent=" + getParent().map(TreeNode2::getElement).orElse(null) +
				", children{" + getChildren().toString() + "}" +
				'}';
	}
}
