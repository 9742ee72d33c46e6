/*
 * Deletes a folder, its subfolders and their elements within two read-write transactions on the
 * exploration store and the folder service. The stored folder is loaded and validated first. It is
 * then removed depth first: child folders before the folder's own elements, and those elements
 * before the folder itself. Each element is removed by the action the supplied function creates
 * for its identifier. Any failure rolls back both transactions and rethrows the error.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.semspect.server.core.support.verification.folder.FolderVerifier;
import de.cybenix.semspect.server.core.folder.validation.FolderValidatorFactory;
import de.cybenix.utils.transaction.TransactionType;

import java.util.ArrayList;
import java.util.function.Function;

import org.tinylog.Logger;

public class DeleteFolderActionImpl implements DeleteFolderAction {
  private final Identifier folderId;
  private final boolean keepRoot;
  private final SavedExplorationStore savedExplorationStore;
  private final FolderService folderStore;
  /**
   * Maps an element identifier to the action that deletes it; the function is called once per
   * element.
   */
  private final Function<Identifier, CategoryDeletionAction> elementActions;

  public DeleteFolderActionImpl(final Identifier folderId,
                                final boolean keepRoot,
                                final SavedExplorationStore savedExplorationStore,
                                final FolderService folderStore,
                                final Function<Identifier, CategoryDeletionAction> elementActions) {
    this.folderId = folderId;
    this.keepRoot = keepRoot;
    this.savedExplorationStore = savedExplorationStore;
    this.folderStore = folderStore;
    this.elementActions = elementActions;
  }

  public DataTransferObject$Empty deleteFolder() {
    try (final Transaction explorationTransaction = this.savedExplorationStore.start(TransactionType.READ_WRITE);
         final Transaction folderTransaction = this.folderStore.start(TransactionType.READ_WRITE)) {
      try {
        final FolderDTO folder = folderStore.get(folderId);
        final FolderValidatorFactory factory = new FolderValidatorFactory(this.folderStore, this.savedExplorationStore);

        // The descendants rule joins the chain only when keepRoot is false; the empty lambda is
        // the branch taken otherwise.
        new FolderVerifier()
            .addVerifier(factory::rootIdValidator)
            .addVerifier(factory::rootParentValidator)
            .addVerifier(factory::parentExistsValidator)
            .applyIf(!keepRoot, (final FolderVerifier verifier) -> verifier.addVerifier(factory::descendantsValidator), verifier -> { })
            .build()
            .verify(folder);

        deleteRecursively(folder);
        explorationTransaction.commit();
        folderTransaction.commit();
        return DataTransferObject.EMPTY;
      } catch (Throwable e) {
        Logger.debug("Error occurred while deleting folder... rollback. Folder {}", folderId);
        explorationTransaction.rollback();
        folderTransaction.rollback();
        throw e;
      }
    }
  }

  /**
   * The recursion depth follows the depth of the folder tree.
   */
  private void deleteRecursively(final FolderDTO folder) {
    Logger.debug("Deleting {}", folder);

    final Identifier folderId = ModelFactory.identifierOf(folder.getId());

    folderStore.findChildFolders(folderId).stream()
        .map(folderStore::get)
        .forEach(this::deleteRecursively);

    // The stream runs over a copy of the element list. Changes made to the folder's list while the
    // element actions run therefore do not alter which elements are visited.
    new ArrayList<>(folder.getElements()).stream()
        .map(ModelFactory::identifierOf)
        .map(elementActions)
        .forEach(Action::execute);

    folderStore.deleteFolder(folderId);
  }

  @Override
  public DataTransferObject execute() {
    return this.deleteFolder();
  }
}
