package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Optional;

/**
 * Depth-first search for the node whose id equals objectId. The first match in hop order wins, and
 * the remaining siblings are not searched.
 */
class NodeFinder implements ElementVisitor<Optional<TreeNode2>> {
	private final Identifier objectId;

	public NodeFinder(Identifier objectId) {
		this.objectId = objectId;
	}

	public Optional<TreeNode2> findTree(TreeLookup tree) {
		return tree.getRoot().accept(this);
	}

	public Optional<TreeNode2> findNode(TreeNode2 node) {
		return node.accept(this);
	}

	public Optional<TreeNode2> findObject(ObjectRef objectRef) {
		return findNodeIn(objectRef);
	}

	public Optional<TreeNode2> findGroup(Group group) {
		return findNodeIn(group);
	}

	/**
	 * The search never lands on a relation directly. Reaching one throws ModelException.
	 */
	public Optional<TreeNode2> findRelation(Hop hop) {
		throw new ModelException();
	}

	public Optional<TreeNode2> findNodeIn(TreeNode2 node) {
		// The node itself is checked before any of its groups.
		if (node.getId().equals(objectId)) {
			return Optional.of(node);
		}
		// Descends into hop targets lazily. findFirst stops at the first subtree that has a match.
		return node.streamGroups()
				.map(o -> o.accept(this))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.findFirst();
	}

	@Override
	public Optional<TreeNode2> visitTree(TreeLookup tree) {
		return findTree(tree);
	}

	@Override
	public Optional<TreeNode2> visitGroup(Group group) {
		return findGroup(group);
	}

	@Override
	public Optional<TreeNode2> visitObject(ObjectRef objectRef) {
		return findObject(objectRef);
	}

	@Override
	public Optional<TreeNode2> visitRelation(Hop hop) {
		return findRelation(hop);
	}

	@Override
	public Optional<TreeNode2> visitNode(TreeNode2 node) {
		return findNode(node);
	}
}
