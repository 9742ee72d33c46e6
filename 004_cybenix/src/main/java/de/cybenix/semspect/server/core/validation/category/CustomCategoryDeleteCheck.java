package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.support.verification.Verifier;

import org.tinylog.Logger;

/**
 * Checks if the custom category can be deleted.
 */
public class CustomCategoryDeleteCheck implements Verifier {

    private final CustomCategoryStore categoryRepository;

    /**
     * Constructor for {@link CustomCategoryDeleteCheck}.
     * @param categoryRepository repository of categories.
     */
    public CustomCategoryDeleteCheck(CustomCategoryStore categoryRepository) {
        this.categoryRepository = categoryRepository;
    }

    /**
     * Checks if the category id is available and if the category can be deleted from the categoryRepository.
     *
     * @param category checked for deletion from the {@link CustomCategoryStore}
     */
    public void check(CategoryDefinition category) {
        // An id is required; a category without one raises ServerError.
        Identifier identifier = category.getId().orElseThrow(ServerError::new);
        // Only ids held in the custom category store pass. Any other id is rejected as a bad
        // request.
        if (!categoryRepository.contains(identifier)) {
            throw new BadRequestException("Can't delete category " + identifier
                    + " because it's not a custom category.");
        }
        // A disabled category is only logged; the check still passes.
        if (categoryRepository.get(identifier).isDisabled()) {
            Logger.debug("Custom category is disabled.");
        }
    }

    /**
     * Template method for {@link Verifier#verify(Object)}.
     * @param object Object to verify.
     */
    @Override
    public void verify(Object object) {
        check((CategoryDefinition) object);
    }
}
