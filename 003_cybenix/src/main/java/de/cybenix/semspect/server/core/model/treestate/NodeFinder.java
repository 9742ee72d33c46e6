/*
 * Depth-first search of a tree-state pattern for the node whose id equals the given identifier.
 * Each filtered or object node is checked first, then its targets in order. The stream stops at
 * the first match, so later subtrees are not visited. A tree starts the search at its root node,
 * and the result is empty when nothing matches.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.pattern.FilteredNode;
import de.cybenix.semspect.server.core.model.pattern.ObjectNode;
import de.cybenix.semspect.server.core.model.pattern.PatternVisitor;
import de.cybenix.semspect.server.core.model.pattern.Relation;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;

import java.util.Optional;

class NodeFinder implements PatternVisitor<Optional<TreeStatePath>> {
	/**
	 * Matched against each node's getId().
	 */
	private final Identifier objectId;

	public NodeFinder(Identifier objectId) {
		this.objectId = objectId;
	}

	public Optional<TreeStatePath> findTree(TreeStateNode2 tree) {
		return tree.getRootNode().accept(this);
	}

	public Optional<TreeStatePath> findNode(TreeStatePath node) {
		return node.accept(this);
	}

	public Optional<TreeStatePath> findObject(ObjectNode objectRef) {
		return findNodeIn(objectRef);
	}

	public Optional<TreeStatePath> findGroup(FilteredNode group) {
		return findNodeIn(group);
	}

	/**
	 * Relations are not searched; reaching one aborts the search with ModelException.
	 */
	public Optional<TreeStatePath> findRelation(Relation hop) {
		throw new ModelException();
	}

	/**
	 * Example: root R has targets X and Y, and X has target Z. Searching for Z checks R, then X,
	 * finds Z and never looks at Y.
	 */
	public Optional<TreeStatePath> findNodeIn(TreeStatePath node) {
		if (node.getId().equals(objectId)) {
			return Optional.of(node);
		}
		return node.getTargets()
				.map(o -> o.accept(this))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.findFirst();
	}

	@Override
	public Optional<TreeStatePath> visitAny(TreeStateNode2 tree) {
		return findTree(tree);
	}

	@Override
	public Optional<TreeStatePath> visitFilteredNode(FilteredNode group) {
		return findGroup(group);
	}

	@Override
	public Optional<TreeStatePath> visitObjectNode(ObjectNode objectRef) {
		return findObject(objectRef);
	}

	@Override
	public Optional<TreeStatePath> visitRelation(Relation hop) {
		return findRelation(hop);
	}

	@Override
	public Optional<TreeStatePath> visitNode(TreeStatePath node) {
		return findNode(node);
	}
}
