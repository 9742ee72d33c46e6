package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.exception.DeletedResourceException;
import de.cybenix.semspect.server.core.exception.ElementNotFoundException;
import de.cybenix.semspect.server.core.model.term.CategoryService;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;

import java.util.Collection;

public class CategoryValidator implements ExplorationValidator {

    /* Methods for retrieving data necessary for validation. */
    private final CategoryService categoryStore;

    public CategoryValidator(final CategoryService categoryStore) {
        this.categoryStore = categoryStore;
    }

    /**
     * Ensure that all categories referred to in the exploration can be resolved to existing categories.
     *
     * @param exploration The exploration to be stored.
     * @throws DeletedResourceException If a category can not be resolved.
     */
    public void checkCategories(final SavedExplorationDTO exploration) {
        try {
            // Lookup results are discarded; the calls only serve to throw ElementNotFoundException
            // for an unknown id.
            exploration.getState().streamDepthFirst()
                .map(TreeStateNodeDTO::getCategoryIds)
                .forEach(categoryStore::getCategories);

            // Excluded categories are resolved one id at a time, and only after all included ones
            // resolved.
            exploration.getState().streamDepthFirst()
                .map(TreeStateNodeDTO::getExcludeCategoryIds)
                .flatMap(Collection::stream)
                .forEach(categoryStore::getCategory);
        } catch (final ElementNotFoundException ex) {
            // A missing category, whether included or excluded, becomes a DeletedResourceException
            // naming the first one found.
            throw new DeletedResourceException("The category " + ex.getMissingElement() + " is no longer available.");
        }
    }

    @Override
    public void verify(final SavedExplorationDTO exploration) {
        checkCategories(exploration);
    }
}
