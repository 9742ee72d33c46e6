/*
 * Removes one saved element from both the saved-exploration cache and the element store as one
 * unit of work. It opens a read-write transaction on each, commits both once the two removals
 * succeed, and rolls both back before rethrowing on any failure.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.utils.transaction.TransactionType;

public class DeleteElementAction extends ActionBase3 implements NodeDetailsAction3 {

    private final Identifier elementId;
    private final ExplorationFolderApi elementStore;

    DeleteElementAction(Identifier elementId, SavedExplorationCache repository, ExplorationFolderApi elementStore) {
        super(repository);
        this.elementId = elementId;
        this.elementStore = elementStore;
    }

    public DataTransferObject.Empty delete() {
        try (var savedTx = repository.beginTransaction(TransactionType.READ_WRITE)) {
            try (var elementTx = elementStore.beginTransaction(TransactionType.READ_WRITE)) {
                try {
                    // The cache entry is removed before the store entry; an exception from either
                    // step skips both commits.
                    repository.remove(elementId);
                    elementStore.deleteElement(elementId);
                    savedTx.commit();
                    elementTx.commit();
                } catch (Throwable e) {
                    savedTx.rollback();
                    elementTx.rollback();
                    throw e;
                }
            }
        }
        // Returns the shared empty DTO; the action carries no payload.
        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject execute() {
        return delete();
    }
}
