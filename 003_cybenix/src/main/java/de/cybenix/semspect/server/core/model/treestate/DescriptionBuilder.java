package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DossierBuilder;

import java.util.Set;
import java.util.Stack;

/**
 * Adds description links for the transitive hops below a group. It skips targets already in the
 * visited set it shares with GraphNodeBuilder.
 */
class DescriptionBuilder extends NodeFactoryBase implements ElementVisitor<Definition> {
	/**
	 * The top of the stack is the definition that handleRelation links the current child to.
	 */
	private final Stack<Definition> descriptions = new Stack<>();
	private final Set<TreeNode2> visited;


	DescriptionBuilder(DossierBuilder graph, Set<TreeNode2> visited) {
		super(graph);
		this.visited = visited;
	}

	public Definition handleTree(TreeLookup tree) {
		throw new ModelException();
	}

	public Definition handleNode(TreeNode2 node) {
		return node.accept(this);
	}

	public Definition handleGroup(Group group) {
		final Definition definition = getOrCreateGroup(group);
		// Pushed before descending and popped after. This way nested groups link to their own
		// parent, not to an outer one.
		descriptions.push(definition);
		group.streamProperties()
				.filter(hop -> hop.isTransitive() && !visited.contains(hop.getTarget()))
				.forEach(this::handleRelation);
		descriptions.pop();
		return definition;
	}

	public Definition handleObject(ObjectRef objectRef) {
		return null;
	}

	public Definition handleRelation(Hop hop) {
		final Definition child = hop.getTarget().accept(this);
		Definition parent = descriptions.peek();
		// The link is non-terminal and inverse, so it reads from the child back to this group.
		createRelationDescription(child, parent, hop, false, true);
		return parent;
	}

	@Override
	public Definition visitRelation(Hop hop) {
		return handleRelation(hop);
	}

	@Override
	public Definition visitGroup(Group group) {
		return handleGroup(group);
	}

	@Override
	public Definition visitObject(ObjectRef objectRef) {
		return handleObject(objectRef);
	}

	@Override
	public Definition visitNode(TreeNode2 node) {
		return handleNode(node);
	}

	@Override
	public Definition visitTree(TreeLookup tree) {
		return handleTree(tree);
	}
}
