/*
 * Base tree node holding a fixed value and a parent link that can be set only once, while
 * subclasses decide how children are stored and how descendants are gathered. Every find and value
 * method builds on getChildren or getDescendants, tests each node's value and collects into a set.
 * Results are therefore unordered, and equal nodes or equal values collapse into one entry.
 */
package de.cybenix.utils.tree;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class TreeNode2<T> {

    private final T value;
    private TreeNode2<T> parent;

    protected TreeNode2(T value) {
        this.value = value;
    }

    public void setParent(TreeNode2<T> parent) {
        // A second call throws, even with the same parent, so each node gets at most one parent.
        if (this.parent != null) {
            throw new ParentAlreadySetException();
        }
        this.parent = parent;
    }

    public abstract void addChild(TreeNode2<T> child);

    public void addChildren(Iterable<TreeNode2<T>> children) {
        // Children are added one at a time; if one addChild throws, the children added before it
        // stay attached.
        children.forEach(this::addChild);

    }
    
    public abstract Collection<TreeNode2<T>> getChildren();
    
    public Collection<TreeNode2<T>> findChildren(Predicate<T> predicate){
        // The predicate tests each child's value, not the node.
        return getChildren().stream().filter(c -> predicate.test(c.getValue())).collect(Collectors.toSet());
    }

    public abstract Collection<TreeNode2<T>> getDescendants();
    
    public Collection<TreeNode2<T>> findDescendants(Predicate<T> predicate){
        return getDescendants().stream().filter(c -> predicate.test(c.getValue())).collect(Collectors.toSet());
    }

    public Optional<TreeNode2<T>> getParent() {
        // A root has no parent and yields an empty Optional.
        return Optional.ofNullable(parent);
    }

    public T getValue() {
        return this.value;
    }
    
    /**
     * Children holding "a", "a" and "b" yield the set {"a", "b"}.
     */
    public Collection<T> getChildValues(){
        return getChildren()
                .stream()
                .map(n -> n.getValue())
                .collect(Collectors.toSet());
    }
    public Collection<T> findChildValues(Predicate<T> predicate){
        return findChildren(predicate)
                .stream()
                .map(n -> n.getValue())
                .collect(Collectors.toSet());
    }
    
    public Collection<T> getDescendantValues(){
        return getDescendants()
                .stream()
                .map(TreeNode2::getValue)
                .collect(Collectors.toSet());
    }
    
    public Collection<T> findDescendantValues(Predicate<T> predicate){
        return findDescendants(predicate)
                .stream()
                .map(TreeNode2::getValue)
                .collect(Collectors.toSet());
    }

    @Override
    public String toString() {
        // The parent is printed by value only, so output never walks back up the tree; children
        // print through their own toString, recursing downward.
        return "Tree{"
                + "element=" + value
                + ", parent=" + (parent == null ? null : parent.getValue())
                + ", children{" + getChildren().toString() + "}}";
    }
}
