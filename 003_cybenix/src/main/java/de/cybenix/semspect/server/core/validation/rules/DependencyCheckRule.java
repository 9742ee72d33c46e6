/*
 * Refuses a view that other data still depends on. It collects the view's ancestor categories and
 * the explorations that find it. If either list is non-empty, it throws
 * ReferencedCategoriesException holding both lists.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.category.CategoryResolver;
import de.cybenix.semspect.server.core.category.SavedExplorationResolver;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.exception.ReferencedCategoriesException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;

import java.util.List;

public class DependencyCheckRule implements Validator<CustomCategoryView, SemspectException> {
	private final CategoryResolver categorySource;
	private final SavedExplorationResolver relationSource;

	/**
	 * This constructor is package-private. Other callers build the rule through create, which
	 * derives both resolvers from the same category store.
	 */
	DependencyCheckRule(CategoryResolver categorySource, SavedExplorationResolver relationSource) {
		this.categorySource = categorySource;
		this.relationSource = relationSource;
	}

	public static DependencyCheckRule create(SavedExplorationCache propertyStore, CategoryDefinitionSource categoryStore) {
		return new DependencyCheckRule(CategoryResolver.of(categoryStore),
				SavedExplorationResolver.create(propertyStore, categoryStore));
	}

	public void verify(CustomCategoryView value) {
		List<CustomCategoryView> ancestors = categorySource.getAncestors(value);
		List references = relationSource.findExplorations(value);
		// The view passes only when both lists are empty. For example, a view with no ancestors
		// but one exploration still throws.
		if (ancestors.isEmpty() && references.isEmpty()) {
			return;
		}

		throw new ReferencedCategoriesException(ancestors, references);
	}
}
