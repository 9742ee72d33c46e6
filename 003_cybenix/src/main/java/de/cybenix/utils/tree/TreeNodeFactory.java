/*
 * Builds MutableTreeNode instances; createWithChildren makes a node and then one new child per
 * value, in the order the values iterate.
 */
package de.cybenix.utils.tree;

public class TreeNodeFactory<T> implements NodeFactory<T> {

    @Override
    public TreeNode2<T> create(T value) {
        return new MutableTreeNode<>(value);
    }

    @Override
    public TreeNode2<T> createWithChildren(T value, Iterable<T> values) {
        TreeNode2<T> node = create(value);
        addChildren(node, values);
        return node;
    }

    @Override
    public void addChildren(TreeNode2<T> node, Iterable<T> values) {
        // Every value gets a fresh node, so equal values still become separate children.
        values.forEach(v -> node.addChild(create(v)));
    }

}
