/*
 * Rejects a custom category definition that is already present, under
 * CUSTOM_CATEGORY_ALREADY_DEFINED (HTTP 409).
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.CategoryDefinition;

public class DuplicateCustomCategoryException extends SemspectException {

	/**
	 * The clashing definition, exposed so a handler can report which one it was.
	 */
	private final CategoryDefinition definition;

	public DuplicateCustomCategoryException(CategoryDefinition definition) {
		super(ErrorCode.CUSTOM_CATEGORY_ALREADY_DEFINED, "duplicated definition");
		this.definition = definition;
	}

	public CategoryDefinition getDefinition() {
		return definition;
	}
}
