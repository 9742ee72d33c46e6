package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.support.verification.Verifier;

/**
 * Interface for validating the elements of a category.
 * */
public interface CategoryValidator
    extends Verifier<CategoryDefinition, SemspectException> {}
