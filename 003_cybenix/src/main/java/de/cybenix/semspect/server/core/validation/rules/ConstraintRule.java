/*
 * Gives one name to validators of custom category views whose failures are SemspectExceptions.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.validation.Validator;

public interface ConstraintRule extends Validator<CustomCategoryView, SemspectException> {
	
}
