/*
 * Checks that a view may be deleted. The view must carry an id, and that id must name a custom
 * category in the definition source. A disabled definition is only logged and does not block the
 * deletion.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;

import org.tinylog.Logger;

public class CustomCategoryDeleteRule implements Validator<CustomCategoryView, SemspectException> {

	private final CategoryDefinitionSource store;

	public CustomCategoryDeleteRule(CategoryDefinitionSource store) {
		this.store = store;
	}

	@Override
	public void verify(CustomCategoryView view) {
		// A view without an id fails with MissingValueException before the store is asked
		// anything.
		Identifier categoryId = view.getId().orElseThrow(MissingValueException::new);
		if (!store.isCustom(categoryId)) {
			throw new BadRequestException("Can't delete category "
					+ categoryId + " because it's not a custom category.");
		}
		// The definition is fetched only after the isCustom check has passed.
		if (store.getDefinition(categoryId).isDisabled()) {
			Logger.debug("Custom category is disabled.");
		}
	}
}
