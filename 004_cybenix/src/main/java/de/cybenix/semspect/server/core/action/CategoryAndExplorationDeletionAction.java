/*
 * Deletes one saved exploration by id. It removes the exploration from the store inherited from
 * BaseAction and detaches it from its parent folder, each under its own read-write transaction.
 * Both transactions commit only after both removals return. Any failure rolls both back and
 * rethrows.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;
import de.cybenix.utils.transaction.TransactionType;

public class CategoryAndExplorationDeletionAction
        extends BaseAction
        implements CategoryDeletionAction {
    private final Identifier explorationId;
    private final FolderService folderStore;

    /**
     * explorationStore is handed to BaseAction and read back through the inherited field in
     * deleteCategoryFromStores.
     */
    CategoryAndExplorationDeletionAction(Identifier explorationId, SavedExplorationStore explorationStore, FolderService folderStore) {
        super(explorationStore);
        this.explorationId = explorationId;
        this.folderStore = folderStore;
    }


    public DataTransferObject$Empty deleteCategoryFromStores() {
        // The exploration and folder transactions are opened together, so both are still open when
        // the removals run and both are closed on exit.
        try (var contextTransaction = this.explorationStore.start(TransactionType.READ_WRITE);
             var folderTransaction = folderStore.start(TransactionType.READ_WRITE)) {

            try {
                // The same identifier serves as the store key and as the folder entry to detach.
                this.explorationStore.remove(explorationId);
                this.folderStore.removeFromParent(explorationId);

                contextTransaction.commit();
                folderTransaction.commit();
            } catch (Throwable e) {
                contextTransaction.rollback();
                folderTransaction.rollback();
                throw e;
            }
        }

        // The result carries no data, so the shared empty DTO is returned.
        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject$Empty execute() {
        return deleteCategoryFromStores();
    }
}
