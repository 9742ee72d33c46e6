/*
 * Walks a view's definition tree. For each Definition it looks up in the definition source every
 * uncategorized category named in the selector, both included and excluded. Nested nodes are
 * reached through visitChoice and visitAlternative, and leaves end a branch. A Query node throws
 * UnsupportedOperationException, so a tree containing one cannot pass.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.EdgeVisitor;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.node.Query;
import de.cybenix.semspect.server.core.model.node.TerminalNode;

import java.util.stream.Stream;

public class ReferenceCleanupVisitor implements Validator<CustomCategoryView, SemspectException>,
		EdgeVisitor<Void> {

	private final CategoryDefinitionSource store;

	public ReferenceCleanupVisitor(CategoryDefinitionSource store) {
		this.store = store;
	}

	@Override
	public void verify(CustomCategoryView view) {
		view.resolveDefinition()
				.accept(this);
	}

	@Override
	public Void visitUnsupported(Query relation) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Void visitCategory(Definition definition) {
		// looking up each referenced custom category fails if it no longer exists
		Stream.concat(definition.getSelector().getCategories().getItems().stream(),
				definition.getSelector().getExcluded().getItems().stream())
				.filter(Category2::isUncategorized)
				.forEach(c -> store.getDefinition(c.getId()));
		// Child nodes are visited after the selector lookups, so every Definition in the tree is
		// checked, depth first.
		definition.getNodes().forEach(this::visitChoice);
		return null;
	}

	@Override
	public Void visitChoice(Node2 relation) {
		return relation.accept(this);
	}

	@Override
	public Void visitLeaf(TerminalNode relation) {
		return null;
	}

	@Override
	public Void visitAlternative(Link relation) {
		// A Link adds no check of its own; only the relation it wraps is visited.
		return relation.getRelation().accept(this);
	}
}
