/*
 * Rejects a tree state pattern in which a backpropagating relation points at a node whose property
 * filter yields restrictions. Traversal starts at the root node, and each node's relations are
 * visited recursively through their filtered targets, so recursion depth follows tree depth. The
 * class keeps no fields, so one instance can verify several trees.
 */
package de.cybenix.semspect.server.core.verify.model;

import de.cybenix.semspect.server.core.error.PredecessorFilterException;
import de.cybenix.semspect.server.core.model.pattern.FilteredNode;
import de.cybenix.semspect.server.core.model.pattern.ObjectNode;
import de.cybenix.semspect.server.core.model.pattern.PatternVisitor;
import de.cybenix.semspect.server.core.model.pattern.Relation;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;
import de.cybenix.semspect.server.core.support.Voids;
import de.cybenix.semspect.server.core.support.traversal.RestrictFilterVisitor;

public class BackpropagationVisitor implements ChainableVerifier, PatternVisitor<Void> {
	public static BackpropagationVisitor create() {
		return new BackpropagationVisitor();
	}

	public void verifyRoot(final TreeStateNode2 node) {
		node.accept(this);
	}

	@Override
	public Void visitAny(final TreeStateNode2 node) {
		return node.getRootNode().accept(this);
	}

	@Override
	public Void visitNode(final TreeStatePath node) {
		node.getRelations().forEach(this::visitRelation);
		return Voids.none();
	}

	@Override
	public Void visitObjectNode(final ObjectNode node) {
		return visitNode(node);
	}

	@Override
	public Void visitFilteredNode(final FilteredNode node) {
		return visitNode(node);
	}

	@Override
	public Void visitRelation(final Relation p) {
		FilteredNode target = p.getTarget();

		// Only backpropagating relations are checked; an empty restriction list from
		// RestrictFilterVisitor means the target filter imposes nothing, and the relation is
		// accepted.
		if (p.isBackpropagation()) {
			var propertyFilterVisitor = new RestrictFilterVisitor();
			var restrictions = propertyFilterVisitor.applyTo(target.getPropertyFilter());
			if (!restrictions.isEmpty()) {
				throw new PredecessorFilterException();
			}
		}

		// Descends even after a passing check, so deeper relations are verified too.
		return visitFilteredNode(target);
	}

	@Override
	public void verify(final TreeStateNode2 value) {
		verifyRoot(value);
	}
}
