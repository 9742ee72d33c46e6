/*
 * Updates a stored folder from a partial FolderDTO inside two read-write transactions. A missing
 * parent or element list is filled from the stored folder before the completed DTO passes the
 * validator chain. The label, parent and new elements are then applied one at a time, each only if
 * it differs. The stored folder is read back and returned with sorted elements, and any failure
 * rolls back both transactions and rethrows.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.semspect.server.core.support.verification.folder.FolderVerifier;
import de.cybenix.semspect.server.core.folder.validation.FolderValidatorFactory;
import de.cybenix.utils.transaction.TransactionType;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class UpdateFolderActionImpl implements UpdateFolderAction {
  private final SavedExplorationStore savedExplorationStore;
  private final FolderService folderStore;
  private final FolderDTO folder;

  public UpdateFolderActionImpl(final SavedExplorationStore savedExplorationStore,
                                final FolderService folderStore,
                                final FolderDTO folder) {
    this.savedExplorationStore = savedExplorationStore;
    this.folderStore = folderStore;
    this.folder = folder;
  }

  public FolderDTO updateFolder() {
    final Identifier identifier = ModelFactory.identifierOf(this.folder.getId());
    try (final Transaction explorationTransaction = this.savedExplorationStore.start(TransactionType.READ_WRITE);
         final Transaction folderTransaction = this.folderStore.start(TransactionType.READ_WRITE)) {
      try {
        // The stored copy is the baseline both for filling gaps and for working out which changes
        // to apply.
        final FolderDTO existing = folderStore.get(ModelFactory.identifierOf(folder.getId()));
        // a parent or elements left out (a rename through the procedure) keep their stored values, as an
        // exploration's update keeps the fields left out
        if (folder.getParentId() == null) {
          folder.setParentId(existing.getParentId());
        }
        // An empty element list counts as left out, so a request can never empty a folder this
        // way.
        if (folder.getElements().isEmpty()) {
          folder.setElements(existing.getElements());
        }

        final FolderValidatorFactory factory = new FolderValidatorFactory(this.folderStore, this.savedExplorationStore);

        new FolderVerifier()
            .addVerifier(factory::missingIdRule)
            .addVerifier(factory::missingLabelRule)
            .addVerifier(factory::rootParentValidator)
            .addVerifier(factory::parentExistsValidator)
            .addVerifier(() -> factory.siblingLabelValidator(folder.getId()))
            .addVerifier(factory::folderElementsValidator)
            .addVerifier(factory::referencedElementValidator)
            .addVerifier(factory::parentCycleValidator)
            .addVerifier(factory::referencedElementValidator)
            .verify(folder);

        // For example, stored elements [e1, e2] and requested [e2, e3] give new {e3} and removed
        // [e1], which is rejected below. Requesting [e1, e2, e3] only adds e3.
        final Set<String> newElements = folder.getElements().stream().filter(e -> !existing.getElements().contains(e)).collect(Collectors.toSet());
        final List<String> removedElements = existing.getElements().stream().filter(e -> !folder.getElements().contains(e)).distinct().toList();

        // The request must list every element already stored in the folder, or the whole update
        // fails before any change is made.
        if (!removedElements.isEmpty()) {
          throw new BadRequestException("Can't remove elements from folder. Move elements by adding them" +
              " to a different folder. Removed elements: " + removedElements);
        }

        // Objects.equals treats a null label on both sides as unchanged.
        if (!Objects.equals(folder.getLabel(), existing.getLabel())) {
          Logger.debug("Labels of folders differ. Updating labels.");
          folderStore.renameFolder(identifier, folder.getLabel());
        }

        // Moves the folder under the requested parent; the parent-cycle rule has already checked
        // that parent.
        if (!Objects.equals(folder.getParentId(), existing.getParentId())) {
          Logger.debug("Parents of folders differ. Updating labels.");
          folderStore.moveFolder(identifier, ModelFactory.identifierOf(folder.getParentId()));
        }

        // Each new element is moved into this folder by id.
        if (!newElements.isEmpty()) {
          Logger.debug("New elements in folder. Moving elements.");

          newElements.stream()
              .map(ModelFactory::identifierOf)
              .forEach(id -> folderStore.moveElement(id, identifier));
        }

        // The folder is reloaded after the changes, so the returned DTO reflects the store rather
        // than the request.
        FolderDTO sorted = folderStore.sortElements(folderStore.get(identifier), savedExplorationStore);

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
    return this.updateFolder();
  }
}
