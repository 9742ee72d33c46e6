/*
 * Creates a folder from a FolderDTO inside two read-write transactions, one on the
 * saved-exploration store and one on the folder service. The DTO passes a chain of folder
 * validators, the folder is added under its parent, and each listed element is moved into it. The
 * sorted result is returned after both commits. Any failure rolls back both transactions and
 * rethrows the error.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.semspect.server.core.support.verification.folder.FolderVerifier;
import de.cybenix.semspect.server.core.folder.validation.FolderValidatorFactory;
import de.cybenix.utils.transaction.TransactionType;

import org.tinylog.Logger;

public class CreateFolderActionImpl extends BaseAction implements CreateFolderAction {
  private final SavedExplorationStore savedExplorationStore;
  private final FolderService folderStore;
  private final FolderDTO folder;

  public CreateFolderActionImpl(final SavedExplorationStore savedExplorationStore,
                                final FolderService folderStore,
                                final FolderDTO folder) {
    super(savedExplorationStore);
    this.savedExplorationStore = savedExplorationStore;
    this.folderStore = folderStore;
    this.folder = folder;
  }

  public FolderDTO createFolder() {

    // The exploration transaction is committed first. Both resources close in reverse order after
    // their commits or rollbacks.
    try (final Transaction explorationTransaction = this.savedExplorationStore.start(TransactionType.READ_WRITE);
         final Transaction folderTransaction = this.folderStore.start(TransactionType.READ_WRITE)) {

      try {
        final FolderValidatorFactory factory = new FolderValidatorFactory(this.folderStore, this.savedExplorationStore);

        // verify throws when a rule fails, so nothing is written for an invalid DTO. The
        // sibling-label rule gets null here, where the update action passes the folder's own id.
        new FolderVerifier()
            .addVerifier(factory::presentIdRule)
            .addVerifier(factory::missingLabelRule)
            .addVerifier(factory::rootParentValidator)
            .addVerifier(factory::parentExistsValidator)
            .addVerifier(() -> factory.siblingLabelValidator(null))
            .addVerifier(factory::folderElementsValidator)
            .verify(folder);

        final FolderDTO created = folderStore.addFolder(folder.getLabel(), ModelFactory.identifierOf(folder.getParentId()));
        // Elements are moved to the id that addFolder returned, not to any id in the request.
        folder.getElements().stream()
            .map(ModelFactory::identifierOf)
            .forEach(id -> folderStore.moveElement(id, ModelFactory.identifierOf(created.getId())));

        // The sorted copy is produced before the commits, inside the same transactions.
        FolderDTO sorted = folderStore.sortElements(created, savedExplorationStore);

        explorationTransaction.commit();
        folderTransaction.commit();

        return sorted;
      } catch (Throwable e) {
        Logger.debug("Error occurred during creating of folder... rollback. Folder {}", this.folder);
        explorationTransaction.rollback();
        folderTransaction.rollback();
        throw e;
      }
    }

  }

  @Override
  public DataTransferObject execute() {
    return this.createFolder();
  }
}
