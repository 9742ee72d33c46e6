/*
 * Disables every stored custom category definition and attaches one fixed error message to each,
 * inside a single read-write transaction of the category store. The message is set at construction
 * through the of factory, and perform applies it to all definitions at once.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.transaction.TransactionType;

import org.tinylog.Logger;

public class BrokenCategoryMarker implements CategoryInitAction{

    private final CategoryDefinitionSource categoryStore;
    private final String errorMessage;

    BrokenCategoryMarker(final CategoryDefinitionSource categoryStore, final String message) {
        this.categoryStore = categoryStore;
        errorMessage = message;
    }

    public static BrokenCategoryMarker of(final CategoryDefinitionSource categoryStore, final String message){
        return new BrokenCategoryMarker(categoryStore, message);
    }

    @Override
    public void perform() {
        Logger.info("Trying to initialize custom categories");
        try (CacheTransaction transaction = categoryStore.beginTransaction(TransactionType.READ_WRITE)){

            // Each definition returned by values() is changed in place before commit. Nothing is
            // caught here, so a failure propagates after the transaction is closed without a
            // commit.
            categoryStore.values().forEach(this::markBroken);
            transaction.commit();
        }
    }

    private void markBroken(final CustomCategoryDefinitionDTO dto) {
        dto.setDisabled(true);
        dto.setErrorMessage(errorMessage);
    }
}
