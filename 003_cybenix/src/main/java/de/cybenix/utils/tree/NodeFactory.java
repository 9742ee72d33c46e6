/*
 * Builds tree nodes from values, optionally with one child node per given value.
 */
package de.cybenix.utils.tree;

public interface NodeFactory<T> {

    TreeNode2<T> create(T value);

    TreeNode2<T> createWithChildren(T value, Iterable<T> values);
    
    void addChildren(TreeNode2<T> node, Iterable<T> values);
}
