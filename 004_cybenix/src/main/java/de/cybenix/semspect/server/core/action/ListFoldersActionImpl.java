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

/**
 * Lists all folders. Each folder's elements are sorted first, then the folders are sorted by the
 * default order.
 */
public class ListFoldersActionImpl implements ListFoldersAction {
  private final FolderService folderStore;
  private final SavedExplorationStore transactionManager;

  public ListFoldersActionImpl(final FolderService folderStore,
                               final SavedExplorationStore transactionManager) {
    this.folderStore = folderStore;
    this.transactionManager = transactionManager;
  }


  public ListDTO<FolderDTO> listFolders() {
    // Both stores are read, so both need a transaction even though nothing is written.
    try (final Transaction tx1 = this.transactionManager.start(TransactionType.READ);
         final Transaction tx2 = this.folderStore.start(TransactionType.READ)) {
      try {
        final ListDTO<FolderDTO> result =
            folderStore.getAll().stream()
                .map((forExport) -> folderStore.sortElements(forExport, this.transactionManager))
                .sorted(ExpansionComparators.folderOrder())
                .collect(Collectors.toCollection(ListDTO::new));

        // Read transactions are committed on success and rolled back on failure, matching the
        // write actions.
        tx1.commit();
        tx2.commit();

        return result;
      } catch (Throwable e) {
        Logger.debug("Error occurred fetching folders... rollback.");
        tx1.rollback();
        tx2.rollback();
        throw e;
      }
    }
  }

  @Override
  public DataTransferObject execute() {
    return this.listFolders();
  }
}
