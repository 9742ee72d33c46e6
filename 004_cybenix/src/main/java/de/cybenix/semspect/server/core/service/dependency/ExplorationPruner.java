package de.cybenix.semspect.server.core.service.dependency;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.utils.transaction.TransactionType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Finds the saved explorations whose tree state refers to a custom category, and removes them.
 * The callers hold the transaction of the category store; the exploration store's is taken here
 * (joining the caller's, if any).
 */
public class ExplorationPruner {

    private final SavedExplorationStore explorationStore;
    private final CustomCategoryStore categoryStore;

    ExplorationPruner(SavedExplorationStore explorationStore, CustomCategoryStore categoryStore) {
        this.explorationStore = explorationStore;
        this.categoryStore = categoryStore;
    }

    public static ExplorationPruner create(SavedExplorationStore explorationStore, CustomCategoryStore categoryStore) {
        return new ExplorationPruner(explorationStore, categoryStore);
    }

    /**
     * The stored explorations that refer to the category, in store order.
     */
    public List<SavedExplorationDTO> findDependencies(CategoryDefinition category) {
        Set<String> ids = CategoryReferences.idsOf(category);
        try (var transaction = explorationStore.start(TransactionType.READ)) {
            List<SavedExplorationDTO> dependent = explorationStore.getAll().stream()
                    .filter(exploration -> CategoryReferences.refersTo(exploration.getState(), ids))
                    .collect(Collectors.toList());
            transaction.commit();
            return dependent;
        }
    }

    public List<SavedExplorationDTO> findDependentExplorations(CategoryDefinition category) {
        return findDependencies(category);
    }

    /**
     * Removes every exploration that refers to the category; true when at least one was removed.
     */
    public boolean removeDependentExplorations(CategoryDefinition category) {
        try (var transaction = explorationStore.start(TransactionType.READ_WRITE)) {
            List<SavedExplorationDTO> dependent = findDependencies(category);
            dependent.forEach(exploration -> {
                Logger.debug("Removing saved exploration {} depending on category {}", exploration.getId(), category);
                explorationStore.remove(ModelFactory.identifierOf(exploration.getId()));
            });
            transaction.commit();
            return !dependent.isEmpty();
        }
    }
}
