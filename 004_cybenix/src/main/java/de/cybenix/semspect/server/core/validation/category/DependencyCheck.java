package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.error.PathLockedException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.service.dependency.CustomCategoryDependencyFinder;
import de.cybenix.semspect.server.core.service.dependency.ExplorationPruner;
import de.cybenix.semspect.server.core.support.verification.Verifier;

import java.util.List;

/**
 * Class, that checks if there are relations attached to the custom category.
 */
public class DependencyCheck implements Verifier {

    /**
     * As built by create, one finder searches the custom category store and the other also the
     * saved explorations.
     */
    private final CustomCategoryDependencyFinder relationFinder;
    private final ExplorationPruner elementFinder;

    /**
     * Constructor for the dependency check with a relation and element finder.
     * @param relationFinder Service for finding dependencies on nodeType custom categories.
     * @param elementFinder Service for finding dependencies on select custom categories.
     */
    DependencyCheck(
            CustomCategoryDependencyFinder relationFinder,
            ExplorationPruner elementFinder) {
        this.relationFinder = relationFinder;
        this.elementFinder = elementFinder;
    }

    /**
     * Factory method for creating the {@code DependencyCheck}.
     * @param explorationStore Store that holds all saved explorations.
     * @param customCategoryStore Store that holds all custom categories.
     * @return Constructed custom category dependency check.
     */
    public static DependencyCheck create(
            SavedExplorationStore explorationStore, CustomCategoryStore customCategoryStore) {
        // Both finders share the same custom category store.
        return new DependencyCheck(
                CustomCategoryDependencyFinder.create(customCategoryStore),
                ExplorationPruner.create(explorationStore, customCategoryStore));
    }

    /**
     * Checks if there are relations attached to the custom category.
     *
     * @param category custom category that is being deleted.
     * @throws PathLockedException if there is a graph element attached to the custom category.
     */
    public void check(CategoryDefinition category) {
        // Both finders always run, so the exception lists both kinds of dependencies even when the
        // first list is already non-empty.
        List relations = relationFinder.findDependencies(category);
        List elements = elementFinder.findDependencies(category);
        // One dependency of either kind blocks the operation; only two empty lists pass.
        if (!relations.isEmpty() || !elements.isEmpty()) {
            throw new PathLockedException(relations, elements);
        }
    }

    /**
     * Template method for {@link Verifier#verify(Object)}.
     * @param object Object to verify.
     */
    @Override
    public void verify(Object object) {
        // Anything other than a CategoryDefinition fails with ClassCastException.
        DependencyCheck.this.check((CategoryDefinition) object);
    }
}
