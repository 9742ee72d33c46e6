/*
 * Wipes all user data in three phases, in order. First the model-access cache is cleared. Then
 * every category known to the labeler loses its labels and registration, and the category store is
 * cleared. Last, saved explorations and folders are cleared. Each phase has its own read-write
 * transaction or transactions. A failure inside a phase is rethrown as a ValidationException
 * carrying only the cause's message, so that phase skips its commit and later phases do not run.
 * Earlier phases stay committed.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;
import de.cybenix.semspect.server.core.error.ValidationException;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Consumer;

import org.tinylog.Logger;

public class DeleteAllUserDataAction
        implements DeleteAllDataActionMarker {

    private final SavedExplorationStore savedExplorationStore;
    private final FolderService folderStore;
    private final CustomCategoryStore categoryStore;
    private final ModelAccess<?> modelAccess;
    private final CategoryLabeler categoryLabeler;

    public DeleteAllUserDataAction(SavedExplorationStore savedExplorationStore, FolderService folderStore, CustomCategoryStore categoryStore, ModelAccess<?> modelAccess, CategoryLabeler categoryLabeler) {

        this.savedExplorationStore = savedExplorationStore;
        this.folderStore = folderStore;
        this.categoryStore = categoryStore;
        this.modelAccess = modelAccess;
        this.categoryLabeler = categoryLabeler;
    }

    public DataTransferObject$Empty deleteAllUserData() {
        Logger.info("Deleting all user data");


        try (var transaction = modelAccess.start(TransactionType.READ_WRITE)) {
            try {
                Logger.debug("Deleting custom categories from database.");
                // clearCache is the only database operation in this phase, despite the log text
                // about custom categories.
                modelAccess.clearCache();
                Logger.info("Deleted custom categories from database;");
            } catch (Throwable e) {
                // The original exception is not attached; only its message survives in the
                // ValidationException text.
                throw new ValidationException("Was not able to delete user data from database. Reason: " + e.getMessage());
            }
            transaction.commit();
        }

        try (var categoryTransaction = categoryStore.start(TransactionType.READ_WRITE)) {
            try {
                Logger.debug("Deleting custom categories");
                // The stream is collected into a list first so it can be iterated twice: labels
                // are removed from all categories before any is unregistered.
                var categories = categoryLabeler.streamCategories().toList();
                // The Consumer casts fit both labeler methods to forEach. Any value unregister
                // returns is discarded.
                categories.forEach((Consumer<Category2>) categoryLabeler::removeLabels);
                categories.forEach((Consumer<Category2>) categoryLabeler::unregister);
                // Store definitions are cleared only after the labeler no longer holds the
                // categories.
                categoryStore.clear();
            } catch (Throwable e) {
                throw new ValidationException("Was not able to delete custom categories from services. Reason: " + e.getMessage());
            }
            categoryTransaction.commit();
        }

        try (var savedExplorationTransaction = savedExplorationStore.start(TransactionType.READ_WRITE);
             var folderTransaction = folderStore.start(TransactionType.READ_WRITE)) {
            try {
                Logger.debug("Deleting saved explorations");
                savedExplorationStore.clear();
                // Folders are cleared together with explorations, in the same phase, under their
                // own transaction.
                folderStore.clear();

            } catch (Throwable e) {
                throw new ValidationException("Was not able to delete saved explorations from services. Reason: " + e.getMessage());
            }
            // Commits in order, explorations first, and only after both clears have returned.
            savedExplorationTransaction.commit();
            folderTransaction.commit();
        }

        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject$Empty execute() {
        return deleteAllUserData();
    }
}
