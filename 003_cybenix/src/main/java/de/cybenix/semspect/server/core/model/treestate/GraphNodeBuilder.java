/*
 * Visitor that turns tree-state elements into Node2 graph nodes: objects become terminal nodes and
 * groups become definitions. Building a group also runs a DescriptionBuilder over it with the
 * shared visited set. When the group has a preceding relation, it then pushes the group's
 * definition and builds that relation, which pops the definition as the parent of the new link.
 * parentStack and visited carry over between calls on the same instance. Whole trees are rejected
 * with ModelException.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DefinitionImpl;
import de.cybenix.semspect.server.core.model.node.DossierBuilder;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.node.TerminalNode;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;

import org.tinylog.Logger;

class GraphNodeBuilder extends NodeFactoryBase implements ElementVisitor<Node2> {
	/**
	 * Definitions waiting for the link that buildRelation creates; each push in buildGroup is
	 * matched by one pop there.
	 */
	private final Stack<Node2> parentStack = new Stack<>();
	/**
	 * Elements already built. It is handed to each DescriptionBuilder, which skips relations whose
	 * target is in here.
	 */
	private final Set<TreeNode2> visited = new HashSet<>();


	GraphNodeBuilder(DossierBuilder graph) {
		super(graph);
	}

	public Node2 buildTree(TreeLookup tree) {
		throw new ModelException();
	}

	public Node2 buildNode(TreeNode2 node) {
		return node.accept(this);
	}

	/**
	 * Marks the reference as visited, then creates its terminal node from the reference's id and
	 * object id.
	 */
	public Node2 buildObject(ObjectRef objectRef) {
		visited.add(objectRef);
		final TerminalNode terminal = graph.createObject(objectRef.getId(), objectRef.getObjectId());
		Logger.debug("Generated objectNode node {}", terminal);
		return terminal;
	}

	public Node2 buildGroup(Group group) {
		visited.add(group);
		final Definition definition = getOrCreateGroup(group);
		// Create description
		new DescriptionBuilder(graph, visited).handleGroup(group);

		// The push must come before buildRelation. That method builds the hop's element first and
		// only then pops, so groups built in the meantime push and pop their own definitions above
		// this one.
		Optional<Hop> optional = group.getPrecedingRelation();
		if (optional.isPresent()) {
			parentStack.push(definition);
			buildRelation(optional.get());
		}
		return definition;
	}

	public Node2 buildRelation(Hop hop) {
		Logger.debug("Building relation for {}", hop);
		final Node2 node = buildNode(hop.getElement());
		// Throws ModelException if the popped parent is not a DefinitionImpl; an empty stack
		// throws EmptyStackException.
		final DefinitionImpl definition = parentStack.pop().castOrThrow(DefinitionImpl.class, ModelException::new);
		final Link link = createRelationDescription(node, definition, hop, true, false);
		Logger.debug("Built relationDescription {}", link);
		return definition;
	}

	@Override
	public Node2 visitRelation(Hop hop) {
		return buildRelation(hop);
	}

	@Override
	public Node2 visitGroup(Group group) {
		return buildGroup(group);
	}

	@Override
	public Node2 visitObject(ObjectRef objectRef) {
		return buildObject(objectRef);
	}

	@Override
	public Node2 visitNode(TreeNode2 node) {
		return buildNode(node);
	}

	@Override
	public Node2 visitTree(TreeLookup tree) {
		return buildTree(tree);
	}
}
