/*
 * Reports CUSTOM_CATEGORY_ALREADY_DEFINED with a fixed message, holding the clashing custom
 * category so handlers can name it.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.CustomCategory;

public class DuplicateCustomCategoryException extends QueryFailedException {
	private final CustomCategory category;

	public DuplicateCustomCategoryException(
		CustomCategory category
	) {
		super(
			ErrorCode.CUSTOM_CATEGORY_ALREADY_DEFINED,
			"duplicated definition"
		);
		this.category = category;
	}

	public CustomCategory getCategory() {
		return category;
	}
}
