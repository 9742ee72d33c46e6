/*
 * Lists every folder under read transactions on the folder service and the exploration store. Each
 * folder's elements are sorted against the exploration store, and the folders themselves are
 * ordered by the folder comparator. Both transactions are committed on success. On any failure
 * they are rolled back and the error is rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.utils.transaction.TransactionType;

import java.util.stream.Collectors;

import org.tinylog.Logger;

public class ListFoldersActionImpl implements ListFoldersAction {
  private final FolderService folderStore;
  private final SavedExplorationStore savedExplorationStore;

  public ListFoldersActionImpl(final FolderService folderStore,
                               final SavedExplorationStore savedExplorationStore) {
    this.folderStore = folderStore;
    this.savedExplorationStore = savedExplorationStore;
  }


  public ListDTO<FolderDTO> listFolders() {
    try (final Transaction explorationTransaction = this.savedExplorationStore.start(TransactionType.READ);
         final Transaction folderTransaction = this.folderStore.start(TransactionType.READ)) {
      try {
        // Elements are sorted within each folder before the folders are ordered. The result is
        // collected straight into a new ListDTO, so an empty store gives an empty list.
        final ListDTO<FolderDTO> result =
            folderStore.getAll().stream()
                .map((folder) -> folderStore.sortElements(folder, this.savedExplorationStore))
                .sorted(ExpansionComparators.folderOrder())
                .collect(Collectors.toCollection(ListDTO::new));

        explorationTransaction.commit();
        folderTransaction.commit();

        return result;
      } catch (Throwable e) {
        Logger.debug("Error occurred fetching folders... rollback.");
        explorationTransaction.rollback();
        folderTransaction.rollback();
        throw e;
      }
    }
  }

  @Override
  public DataTransferObject execute() {
    return this.listFolders();
  }
}
