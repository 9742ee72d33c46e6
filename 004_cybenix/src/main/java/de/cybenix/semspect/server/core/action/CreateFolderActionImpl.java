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

/**
 * Creates a folder, moves the listed elements into it, and returns it with its elements sorted.
 */
public class CreateFolderActionImpl extends BaseAction implements CreateFolderAction {
  private final SavedExplorationStore transactionManager;
  private final FolderService folderStore;
  private final FolderDTO folder;

  public CreateFolderActionImpl(final SavedExplorationStore transactionManager,
                                final FolderService folderStore,
                                final FolderDTO folder) {
    super(transactionManager);
    this.transactionManager = transactionManager;
    this.folderStore = folderStore;
    this.folder = folder;
  }

  public FolderDTO createFolder() {

    try (final Transaction tx1 = this.transactionManager.start(TransactionType.READ_WRITE);
         final Transaction tx2 = this.folderStore.start(TransactionType.READ_WRITE)) {

      try {
        // All rules run before any write, so a rejected folder leaves both stores untouched.
        final FolderValidatorFactory factory = new FolderValidatorFactory(this.folderStore, this.transactionManager);

        new FolderVerifier()
            .addVerifier(factory::presentIdRule)
            .addVerifier(factory::missingLabelRule)
            .addVerifier(factory::rootParentValidator)
            .addVerifier(factory::parentExistsValidator)
            .addVerifier(() -> factory.siblingLabelValidator(null))
            .addVerifier(factory::folderElementsValidator)
            .verify(folder);

        // The elements are moved only after the folder exists, because the move needs the new
        // folder's id.
        final FolderDTO created = folderStore.addFolder(folder.getLabel(), ModelFactory.identifierOf(folder.getParentId()));
        folder.getElements().stream()
            .map(ModelFactory::identifierOf)
            .forEach(id -> folderStore.moveElement(id, ModelFactory.identifierOf(created.getId())));

        FolderDTO sorted = folderStore.sortElements(created, transactionManager);

        // Both stores commit together. Any failure rolls back both and rethrows.
        tx1.commit();
        tx2.commit();

        return sorted;
      } catch (Throwable e) {
        Logger.debug("Error occurred during creating of folder... rollback. Folder {}", this.folder);
        tx1.rollback();
        tx2.rollback();
        throw e;
      }
    }

  }

  @Override
  public DataTransferObject execute() {
    return this.createFolder();
  }
}
