/*
 * Deletes a folder together with its subfolders and the elements they hold, inside read-write
 * transactions on the saved-exploration cache and the folder store. delete loads the folder, runs
 * the validators and then calls deleteRecursively. That works depth first: each child folder is
 * deleted completely, then this folder's own elements are handed to actionFactory and executed,
 * and the folder record is removed last. Any failure rolls back both transactions and is rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.validation.folder.FolderValidatorBuilder;
import de.cybenix.semspect.server.core.validation.folder.FolderValidatorFactory;
import de.cybenix.utils.transaction.TransactionType;

import java.util.ArrayList;
import java.util.function.Function;

import org.tinylog.Logger;

public class DeleteFolderAction implements NodeStatusAction {

    private final Identifier folderId;
    /**
     * Read only to decide whether the subtree removal validator runs; the deletion steps
     * themselves do not consult it.
     */
    private final boolean keepElements;
    private final SavedExplorationCache transactionService;
    private final ExplorationFolderApi folderStore;
    /**
     * Builds the action executed for each element id found in a deleted folder.
     */
    private final Function<Identifier, NodeDetailsAction3> actionFactory;

    public DeleteFolderAction(Identifier folderId, boolean keepElements, SavedExplorationCache transactionService, ExplorationFolderApi folderStore, Function<Identifier, NodeDetailsAction3> actionFactory) {
        this.folderId = folderId;
        this.keepElements = keepElements;
        this.transactionService = transactionService;
        this.folderStore = folderStore;
        this.actionFactory = actionFactory;
    }

    public DataTransferObject.Empty delete() {
        try (var savedTx = transactionService.beginTransaction(TransactionType.READ_WRITE)) {
            try (var folderTx = folderStore.beginTransaction(TransactionType.READ_WRITE)) {
                try {
                    var dto = folderStore.getFolder(folderId);
                    var factory = new FolderValidatorFactory(folderStore, transactionService);
                    // The subtree removal check only applies when the elements are not kept.
                    new FolderValidatorBuilder()
                            .add(factory::notRootValidator)
                            .add(factory::parentConsistencyValidator)
                            .add(factory::parentExistsValidator)
                            .when(!keepElements)
                            .then(folderBuilder -> folderBuilder.add(factory::subtreeRemovalValidator))
                            .end()
                            .verify(dto);
                    // Reached only if verify returns normally; anything thrown on the way lands in
                    // the catch below and rolls back both transactions.
                    deleteRecursively(dto);
                    savedTx.commit();
                    folderTx.commit();
                    return DataTransferObject.EMPTY;
                } catch (Throwable e) {
                    Logger.debug("Error occurred while deleting folder... rollback. Folder {}", folderId);
                    savedTx.rollback();
                    folderTx.rollback();
                    throw e;
                }
            }
        }
    }

    /**
     * Example: folder F holding element e1 and child folder G holding e2 is processed as G's
     * children, then e2, then G itself, then e1, then F.
     */
    private void deleteRecursively(FolderDTO dto) {
        Logger.debug("Deleting {}", dto);
        var folderIdentifier = ModelFactory.identifierOf(dto.getId());
        folderStore.childIds(folderIdentifier)
                .stream()
                .map(folderStore::getFolder)
                .forEach(this::deleteRecursively);
        // Elements are streamed from a copy, so changes to the folder's element list while the
        // element actions run do not disturb this loop.
        new ArrayList<>(dto.getElements())
                .stream()
                .map(ModelFactory::identifierOf)
                .map(actionFactory)
                .forEach(ElementBaseAction::execute);
        folderStore.deleteFolder(folderIdentifier);
    }

    @Override
    public DataTransferObject execute() {
        return delete();
    }
}
