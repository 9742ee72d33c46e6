package de.cybenix.semspect.server.core.model.treestate;

/**
 * Visits the elements of a tree state: the tree itself, its filtered nodes (groups), object
 * references, relations (hops) and any other node.
 */
public interface ElementVisitor<T> {

    T visitTree(TreeLookup tree);

    T visitGroup(Group group);

    T visitObject(ObjectRef objectRef);

    T visitRelation(Hop hop);

    T visitNode(TreeNode2 node);
}
