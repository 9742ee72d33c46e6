/*
 * Reports the CUSTOM_CATEGORY_DEFINITION_EQUAL_TO_ANOTHER_CATEGORY error with a fixed message and
 * keeps the given category for callers to read via getCategory.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.Category;

public class CategoryDefinitionEqualException extends QueryFailedException {
	private final Category category;

	public CategoryDefinitionEqualException(
		Category category
	) {
		super(
			ErrorCode.CUSTOM_CATEGORY_DEFINITION_EQUAL_TO_ANOTHER_CATEGORY,
			"invalid definition"
		);
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}
}
