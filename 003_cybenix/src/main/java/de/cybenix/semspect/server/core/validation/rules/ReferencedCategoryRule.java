/*
 * Rejects a view whose definition selector targets any group category. It throws
 * CustomCategoryInNoCategoryException with the definition's id string.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.exception.CustomCategoryInNoCategoryException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.node.Definition;

public class ReferencedCategoryRule implements Validator<CustomCategoryView, SemspectException> {

	@Override
	public void verify(CustomCategoryView value) {
		Definition definition = value.resolveDefinition().cast(Definition.class);
		if (hasConflict(definition)) {
			throw new CustomCategoryInNoCategoryException(definition.getId().asString());
		}
	}

	private boolean hasConflict(Definition definition) {
		// The result is true if at least one target is a group. An empty target stream gives
		// false, and the view passes.
		return definition.getSelector().getTargets().anyMatch(Category2::isGroup);
	}
}
