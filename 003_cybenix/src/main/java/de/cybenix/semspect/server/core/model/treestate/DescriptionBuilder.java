/*
 * Walks a tree-state pattern from a filtered node and adds graph edges for its backpropagating
 * relations, recursing into their targets. Each group gets its graph node through
 * getOrCreateGroupNode and sits on a stack while its relations are handled. Every relation
 * therefore attaches its target's node to the group on top of the stack. The visited set comes
 * from the caller and is only read; targets it contains are skipped. Visitor callbacks forward to
 * the matching handle method.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.pattern.ObjectNode;
import de.cybenix.semspect.server.core.model.pattern.PatternVisitor;
import de.cybenix.semspect.server.core.model.pattern.Relation;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;

import java.util.Set;
import java.util.Stack;

public class DescriptionBuilder extends NodeFactoryBase implements PatternVisitor<FilteredNode> {
	/**
	 * Graph nodes of the groups currently being walked; the top one is the parent for edges
	 * created in handleRelation.
	 */
	private final Stack<FilteredNode> descriptions = new Stack<>();
	private final Set<TreeStatePath> visited;


	public DescriptionBuilder(GraphBuilder graph, Set<TreeStatePath> visited) {
		super(graph);
		this.visited = visited;
	}

	/**
	 * Visiting a whole tree throws ModelException, so a walk must start at a node.
	 */
	public FilteredNode handleTree(TreeStateNode2 tree) {
		throw new ModelException();
	}

	public FilteredNode handleNode(TreeStatePath node) {
		return node.accept(this);
	}

	public FilteredNode handleGroup(de.cybenix.semspect.server.core.model.pattern.FilteredNode group) {
		final FilteredNode definition = getOrCreateGroupNode(group);
		// The node is pushed before the relations are walked and popped after them. Nested groups
		// reached through these relations therefore see their own node on top, and this node is
		// back on top once they finish.
		descriptions.push(definition);
		// Only hops marked as backpropagation are followed, and only when their target is not in
		// the caller's visited set.
		group.getRelations()
				.filter(hop -> hop.isBackpropagation() && !visited.contains(hop.getTarget()))
				.forEach(this::handleRelation);
		descriptions.pop();
		return definition;
	}

	public FilteredNode handleObject(ObjectNode objectRef) {
		return null;
	}

	/**
	 * Visits the target first, which may push and pop its own group, then peeks at the enclosing
	 * group. The edge runs from the target's node to that group, with terminal false and the hop's
	 * direction inverted. Returns the parent, not the child. Called outside handleGroup, the empty
	 * stack makes peek throw EmptyStackException.
	 */
	public FilteredNode handleRelation(Relation hop) {
		final FilteredNode child = hop.getTarget().accept(this);
		FilteredNode parent = descriptions.peek();
		createEdge(child, parent, hop, false, true);
		return parent;
	}

	@Override
	public FilteredNode visitRelation(Relation hop) {
		return handleRelation(hop);
	}

	@Override
	public FilteredNode visitFilteredNode(de.cybenix.semspect.server.core.model.pattern.FilteredNode group) {
		return handleGroup(group);
	}

	@Override
	public FilteredNode visitObjectNode(ObjectNode objectRef) {
		return handleObject(objectRef);
	}

	@Override
	public FilteredNode visitNode(TreeStatePath node) {
		return handleNode(node);
	}

	@Override
	public FilteredNode visitAny(TreeStateNode2 tree) {
		return handleTree(tree);
	}
}
