/*
 * Keeps user-data counters on a FeatureGate. It counts custom categories and saved explorations by
 * reading their stores under read transactions and writes each count as a named limit. The
 * increment methods store the current count plus one, so the stored value is one above what the
 * store held at call time. Refreshing the category count also prunes saved explorations that
 * depend on the given category and recounts them when any were removed.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.component.feature.FeatureGate;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.service.dependency.ExplorationPruner;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.utils.transaction.TransactionType;

public class UserDataCounter {

    /**
     * Receives counters through setLimit, the backend version through unlock, and a full reset
     * through resetAll.
     */
    private final FeatureGate backendData;
    private final CustomCategoryStore categoryStore;
    private final SavedExplorationStore savedExplorationStore;
    private final ExplorationPruner explorationPruner;

    UserDataCounter(FeatureGate backendData, CustomCategoryStore categoryStore, SavedExplorationStore savedExplorationStore, ExplorationPruner explorationPruner) {
        this.backendData = backendData;
        this.categoryStore = categoryStore;
        this.savedExplorationStore = savedExplorationStore;
        this.explorationPruner = explorationPruner;
    }

    /**
     * The pruner is built from the same two stores the counter reads.
     */
    static UserDataCounter create(FeatureGate backendVersionStore, CustomCategoryStore categoryStore, SavedExplorationStore savedExplorationStore) {
        return new UserDataCounter(backendVersionStore, categoryStore, savedExplorationStore, ExplorationPruner.create(savedExplorationStore, categoryStore));
    }

    public void clearCache() {
        backendData.resetAll();
    }

    public void incrementSavedExplorationCount() {
        // Example: with 4 stored explorations the "savedExplorations" limit becomes 5.
        setCounter("savedExplorations", countSavedExplorations() + 1);
    }

    public void refreshSavedExplorationCount() {
        setCounter("savedExplorations", countSavedExplorations());
    }

    public void storeBackendDataVersion(String version) {
        backendData.unlock(version);
    }

    public void setCounter(String name, int count) {
        backendData.setLimit(name, count);
    }

    public void incrementCustomCategoryCount() {
        setCounter("customCategories", countCustomCategories() + 1);
    }

    /**
     * The category count is written first, then dependent explorations are pruned and possibly
     * recounted.
     */
    public void refreshCustomCategoryCount(CategoryDefinition definition) {
        setCounter("customCategories", countCustomCategories());
        updateSavedExplorations(definition);
    }

    private void updateSavedExplorations(CategoryDefinition definition) {
        // Pruning runs inside a read transaction on the category store.
        try (var transaction = categoryStore.start(TransactionType.READ)) {

            // saved explorations depending on the category are dropped, so their count changes
            if (explorationPruner.removeDependentExplorations(definition)) {
                // The exploration count is recomputed only when the pruner reports that something
                // was removed.
                setCounter("savedExplorations", countSavedExplorations());
            }
            transaction.commit();
        }
    }

    public int countCustomCategories() {
        try (var transaction = categoryStore.start(TransactionType.READ)) {
            try {
                // The size is taken first; the finally block commits on both the return path and
                // the exception path.
                return categoryStore.getAll().size();
            } finally {
                transaction.commit();
            }
        }
    }

    public int countSavedExplorations() {
        try (var transaction = savedExplorationStore.start(TransactionType.READ)) {
            try {
                return savedExplorationStore.getAll().size();
            } finally {
                transaction.commit();
            }
        }
    }
}
