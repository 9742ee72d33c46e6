/*
 * Wipes user data in three phases, each in its own read-write transaction that is committed before
 * the next begins. First the object store is reloaded. Next every entry of the category graph is
 * removed and the definition source is reset. Finally the saved-exploration cache and the folder
 * store are cleared. A failure inside a phase is rethrown as UserDataDeletionException carrying
 * only the original message; phases already committed stay committed and later ones do not run.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.UserDataDeletionException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.utils.transaction.TransactionType;

import java.util.stream.Collectors;

import org.tinylog.Logger;

public class DeleteUserDataAction implements CacheAction {

    private final SavedExplorationCache sessionStore;
    private final ExplorationFolderApi explorationStore;
    private final CategoryDefinitionSource categoryService;
    /**
     * Object store whose reload forms the first phase.
     */
    private final ObjectStore<?> databaseSession;
    /**
     * Graph whose entries are removed one by one in the second phase.
     */
    private final CategoryGraph categoryRegistry;

    DeleteUserDataAction(SavedExplorationCache sessionStore, ExplorationFolderApi explorationStore, CategoryDefinitionSource categoryService, ObjectStore<?> databaseSession, CategoryGraph categoryRegistry) {

        this.sessionStore = sessionStore;
        this.explorationStore = explorationStore;
        this.categoryService = categoryService;
        this.databaseSession = databaseSession;
        this.categoryRegistry = categoryRegistry;
    }

    public DataTransferObject.Empty deleteAll() {
        Logger.info("Deleting all user data");
        try (var databaseTx = databaseSession.beginTransaction(TransactionType.READ_WRITE)) {
            try {
                Logger.debug("Deleting custom categories from database.");

                databaseSession.reload();

                Logger.info("Deleted custom categories from database;");

            } catch (Throwable e) {
                // The new exception leaves the try-with-resources before commit is reached, so
                // this phase's transaction is closed without a commit.
                throw new UserDataDeletionException("Was not able to delete user data from database. Reason: " + e.getMessage());
            }
            databaseTx.commit();
        }
        try (var categoryTx = categoryService.beginTransaction(TransactionType.READ_WRITE)) {
            try {

                Logger.debug("Deleting custom categories");
                // The ids are collected into a list first, so the registry is not iterated while
                // entries are being removed.
                var categoryIds = categoryRegistry.entries().collect(Collectors.toList());
                categoryIds.forEach(categoryRegistry::getEntry);
                // Each registry entry is cast to Category2; a ClassCastException here is wrapped
                // like any other failure.
                categoryIds.forEach(key -> categoryRegistry.removeEverywhere((Category2) key));
                categoryService.reset();
            } catch (Throwable e) {
                throw new UserDataDeletionException("Was not able to delete custom categories from services. Reason: " + e.getMessage());
            }
            categoryTx.commit();
        }

        try (var sessionTx = sessionStore.beginTransaction(TransactionType.READ_WRITE)) {
            try (var explorationTx = explorationStore.beginTransaction(TransactionType.READ_WRITE)) {
                try {
                    Logger.debug("Deleting saved explorations");
                    sessionStore.reset();
                    explorationStore.clearAll();
                } catch (Throwable e) {
                    throw new UserDataDeletionException("Was not able to delete saved explorations from services. Reason: " + e.getMessage());
                }
                // Both commits follow a successful reset and clearAll; the cache transaction is
                // committed before the folder store one.
                sessionTx.commit();
                explorationTx.commit();
            }
        }
        // Reached only after all three phases have committed.
        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject execute() {
        return deleteAll();
    }
}
