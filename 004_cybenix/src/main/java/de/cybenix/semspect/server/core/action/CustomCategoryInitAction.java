/*
 * Marks every custom category in the store as disabled and gives each one the configured error
 * message, all inside one read-write cache transaction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.utils.transaction.TransactionType;

import org.tinylog.Logger;

/**
 * Disables all custom categories and attaches the given error message to them.
 *
 */
public class CustomCategoryInitAction implements Initializer {

    private final CustomCategoryStore categoryStore;
    private final String errorMessage;

    CustomCategoryInitAction(CustomCategoryStore categoryStore, String errorMessage) {
        this.categoryStore = categoryStore;
        this.errorMessage = errorMessage;
    }

    public static CustomCategoryInitAction create(CustomCategoryStore categoryStore, String errorMessage) {
        return new CustomCategoryInitAction(categoryStore, errorMessage);
    }

    @Override
    public void initialize() {
        Logger.info("Trying to initialize custom categories");
        // Each category returned by getAll is changed in place. commit is reached only if every
        // update ran without an exception. Otherwise the try-with-resources closes the transaction
        // and commit is never called.
        try (CacheTransaction transaction = categoryStore.start(TransactionType.READ_WRITE)) {
            categoryStore.getAll()
                    .forEach(this::disableCategory);
            transaction.commit();
        }
    }

    private void disableCategory(CustomCategoryDefinitionDTO customCategory) {
        customCategory.setDisabled(true);
        customCategory.setErrorMessage(errorMessage);
    }
}
