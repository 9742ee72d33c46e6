/*
 * Tree node keeping its children in an insertion-ordered list; adding a child links the child back
 * to this node through setParent.
 */
package de.cybenix.utils.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MutableTreeNode<T> extends TreeNode2<T> {

    private final ArrayList<TreeNode2<T>> children = new ArrayList<>();

    protected MutableTreeNode(T value) {
        super(value);
    }

    @Override
    public void addChild(TreeNode2<T> child) {
        // Rejects this node itself or any node already above it; after A.addChild(B),
        // B.addChild(A) throws because A's descendants contain B.
        if(child == this || child.getDescendants().contains(this)){
            throw new CycleException();
        }
        // setParent runs before the add, so a child that already has a parent throws and is not
        // added.
        child.setParent(this);
        children.add(child);
    }

    @Override
    public Collection<TreeNode2<T>> getChildren() {
        return children;
    }

    @Override
    public Collection<TreeNode2<T>> getDescendants() {
        // Gathered recursively into a set, so the result is unordered and free of duplicates.
        Set<TreeNode2<T>> set = new HashSet<>();
        for(TreeNode2<T> child : children){
            set.add(child);
            set.addAll(child.getDescendants());
        }
        return set;
    }

}
