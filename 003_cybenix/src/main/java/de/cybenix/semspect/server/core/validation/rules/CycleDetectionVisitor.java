/*
 * Walks a category definition depth-first through the uncategorized categories it references and
 * keeps the chain of visited entries on a stack. When the walk reaches the target category's id
 * again, it throws CyclicRelationException with the DTOs of that chain. visitChoice hands a node
 * back to this visitor, visitCategory follows each referenced link, and visitLeaf ends a branch.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.exception.CyclicRelationException;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.node.NodeVisitor;
import de.cybenix.semspect.server.core.model.node.TerminalNode;
import de.cybenix.semspect.server.core.util.Nothing;

import java.util.Stack;
import java.util.stream.Collectors;

class CycleDetectionVisitor implements NodeVisitor<Void> {

	private final Identifier targetCategory;
	/**
	 * Holds the entries from the start of the walk down to the current link. An entry is pushed
	 * when its link is entered and popped on return, so the stack mirrors the current recursion
	 * path.
	 */
	private final Stack<CustomCategoryView> path = new Stack<>();
	private final CategoryGraph store;

	public CycleDetectionVisitor(Identifier targetCategory, CategoryGraph store) {
		this.targetCategory = targetCategory;
		this.store = store;
	}

	@Override
	public Void visitChoice(Node2 relation) {
		return relation.accept(this);
	}

	@Override
	public Void visitCategory(Definition definition) {
		// Only uncategorized entries are followed as links; other categories end the walk at this
		// point.
		definition.getCategories()
				.filter(Category2::isUncategorized)
				.map(Category2::asEntity)
				.forEach(this::visitLink);
		return Nothing.nothing();
	}

	@Override
	public Void visitLeaf(TerminalNode relation) {
		return Nothing.nothing();
	}

	// depth-first walk through referenced categories; reaching the target again means a cycle
	public void visitLink(Key entity) {
		// The entry is pushed before the id check, so the reported path ends with the target entry
		// itself.
		path.push(store.getEntry(entity));
		if (entity.getId().equals(targetCategory)) {
			throw new CyclicRelationException(path.stream()
					.map(CustomCategoryView::getDto)
					.collect(Collectors.toList()));
		} else {
			// Resolves the referenced entry's definition and continues the same walk inside it,
			// sharing this visitor's path.
			store.getEntry(entity).resolveDefinition().accept(this);
		}
		path.pop();
	}
}
