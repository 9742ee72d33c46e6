/*
 * Walks a pattern tree from its root and throws a TreeStateException at the first filtered node
 * whose property filter this same instance, acting as a filter visitor, reports as true. Pattern
 * nodes dispatch through accept to the matching visit method. Object nodes only descend, while
 * filtered nodes check their filter before descending into their relations. Among the filter kinds
 * handled here, only a definition set can yield true, either directly or inside conjunctions.
 */
package de.cybenix.semspect.server.core.verify.model;

import de.cybenix.semspect.server.core.error.TreeStateException;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.pattern.FilteredNode;
import de.cybenix.semspect.server.core.model.pattern.ObjectNode;
import de.cybenix.semspect.server.core.model.pattern.PatternVisitor;
import de.cybenix.semspect.server.core.model.pattern.Relation;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.server.core.support.Voids;

/**
 * Walks the pattern tree and, as a property filter visitor, answers whether a filter contains a
 * predecessor-count definition.
 */
class PredecessorCountVisitor
		implements PatternVisitor<Void>, PropertyFilterVisitor<Boolean> {
	@Override
	public Void visitAny(final TreeStateNode2 node) {
		return node.getRootNode().accept(this);
	}

	@Override
	public Void visitNode(final TreeStatePath node) {
		// Double dispatch through accept selects visitObjectNode or visitFilteredNode for the
		// concrete node.
		return node.accept(this);
	}

	@Override
	public Void visitObjectNode(final ObjectNode node) {
		// An empty node has no filter of its own; its relations are still checked.
		node.getRelations().forEach(this::visitRelation);
		return Voids.none();
	}

	@Override
	public Void visitFilteredNode(FilteredNode node) {
		// Checked before the node's relations, so a node's own filter fails before any
		// descendant's.
		if (node.getPropertyFilter().accept(this)) {
			throw new TreeStateException("Multi column filter on predecessor count not allowed.");
		}

		node.getRelations().forEach(this::visitRelation);
		return Voids.none();
	}

	@Override
	public Void visitRelation(Relation p) {
		return p.getTarget().accept(this);
	}

	@Override
	public Boolean visitRewritten(PropertyFilter n) {
		return n.accept(this);
	}

	@Override
	public Boolean visitEmpty(EmptyFilter p) {
		return false;
	}

	@Override
	public Boolean visitConjunction(AndFilter n) {
		// Short-circuits at the first true child. Example: a conjunction of a value filter and a
		// definition set holding one isSpecial2 descriptor gives false, then true, so the node is
		// rejected.
		return n.stream().anyMatch(this::visitRewritten);
	}

	@Override
	public Boolean visitValue(PropertyValueFilter p) {
		return false;
	}

	@Override
	public Boolean visitDefinitionSet(DefinitionSetFilter n) {
		return n.getDefinitions().stream().anyMatch(DossierPropertyDescriptor::isSpecial2);
	}
}
