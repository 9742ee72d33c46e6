package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.support.verification.Verifier;

/**
 * Class for checking if a category has a cycle.
 */
public class CycleCheck implements Verifier {

    private final CategoryLabeler categoryRepository;

    /**
     * Constructor for the category cycle check.
     * @param categoryRepository Repository for predefined and custom categories.
     */
    public CycleCheck(CategoryLabeler categoryRepository) {
        this.categoryRepository = categoryRepository;
    }

    /**
     * Method for checking the category cycle validation.
     * @param category {@link CategoryDefinition} being checked for a cycle.
     */
    public void check(CategoryDefinition category) {
        // The category must already have an id, or ServerError is thrown. Run withIdRequired first
        // to report a missing id as a request error.
        CycleDetector detector = new CycleDetector(
                category.getId().orElseThrow(ServerError::new),
                categoryRepository);
        // The walk starts at the category's own node. A cycle is found when a reference leads back
        // to its id.
        detector.visitNode(category.toCategory());
    }

    /**
     * Template method for {@link Verifier#verify(Object)}.
     * @param object Object to verify.
     */
    @Override
    public void verify(Object object) {
        // The raw Verifier type allows any object; anything other than a CategoryDefinition fails
        // with ClassCastException.
        CategoryDefinition category = (CategoryDefinition) object;
        check(category);
    }
}
