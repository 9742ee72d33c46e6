/*
 * Builds the category forest DTO. It selects the top-level categories from the CategoryService,
 * and the DtoFactory's category-forest factory turns them into a CategoryForestDTO, which getDto
 * returns.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CategoryForestDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.presentation.DtoFactory;
import de.cybenix.semspect.server.core.service.schema.category.CategoryService;
import de.cybenix.semspect.server.core.service.schema.selection.CategorySelections;

public class CategoryForestActionImpl implements CategoryForestAction {

	private final CategoryService relationRepository;
	private final DtoFactory treeService;

	/**
	 * Package-private, so only code in this package creates instances.
	 */
	CategoryForestActionImpl(CategoryService relationRepository, DtoFactory treeService) {
		this.relationRepository = relationRepository;
		this.treeService = treeService;
	}

	public CategoryForestDTO buildCategoryForest() {
		// The top-level selection is built from the same service that then resolves it into
		// categories.
		var tree = relationRepository.getCategories(CategorySelections.topLevel(relationRepository));
		return treeService.getCategoryForestFactory().create(tree);
	}

	@Override
	public DataTransferObject getDto() {
		return buildCategoryForest();
	}
}
