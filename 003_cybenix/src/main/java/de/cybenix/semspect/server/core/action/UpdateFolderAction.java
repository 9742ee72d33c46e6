/*
 * Applies changes to an existing folder: its label, its parent and newly added elements. It runs
 * inside READ_WRITE transactions on both the saved-exploration cache and the folder API. First a
 * chain of validators checks the requested folder. The request is then compared with the stored
 * folder. Only fields that differ are written, and removing elements is refused. The folder is
 * then reloaded and converted to a DTO before both transactions are committed. Any throwable rolls
 * both back and is rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.validation.folder.FolderValidatorBuilder;
import de.cybenix.semspect.server.core.validation.folder.FolderValidatorFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.Objects;
import java.util.stream.Collectors;

import org.tinylog.Logger;

import static de.cybenix.utils.transaction.TransactionType.READ_WRITE;

/**
 * Update a folder
 */
public class UpdateFolderAction implements FolderAction {

    /**
     * Saved-exploration cache; used by the validators, for conversion to a DTO, and as one of the
     * two transactions.
     */
    private final SavedExplorationCache sessionFactory;

    /**
     * Folder store that is read for the existing folder and written for label, parent and
     * elements.
     */
    private final ExplorationFolderApi labelRepository;

    /**
     * Requested folder state; its id selects the stored folder to compare with.
     */
    private final FolderDTO folder;

    public UpdateFolderAction(SavedExplorationCache sessionFactory,
                              ExplorationFolderApi labelRepository,
                              FolderDTO folder) {
        this.sessionFactory = sessionFactory;
        this.labelRepository = labelRepository;
        this.folder = folder;
    }

    /**
     * Execute update of folder cases.
     * Validates label, parent and elements.
     *
     * @return updated folder
     */
    public FolderDTO updateFolder() {
        final Identifier id = ModelFactory.identifierOf(folder.getId());
        // Both transactions are opened together and finished together: committed in order session
        // then label on success, rolled back on any throwable.
        try (var sessionTx = sessionFactory.beginTransaction(READ_WRITE);
             var labelTx = labelRepository.beginTransaction(READ_WRITE)) {
            try {
                //get old folder to compare with new folder
                var existingFolder = labelRepository.loadFolder(
                        ModelFactory.identifierOf(folder.getId()));

                // All validators run against the requested folder before any difference is
                // computed or written.
                var validatorFactory = new FolderValidatorFactory(labelRepository,
                        this.sessionFactory);
                new FolderValidatorBuilder()
                        .add(validatorFactory::requireId)
                        .add(validatorFactory::requireLabel)
                        .add(validatorFactory::parentConsistencyValidator)
                        .add(validatorFactory::parentExistsValidator)
                        .add(() -> validatorFactory.uniqueLabelValidator(folder.getId()))
                        .add(validatorFactory::elementsExistValidator)
                        .add(validatorFactory::parentValidator)
                        .add(validatorFactory::acyclicValidator)
                        .add(validatorFactory::parentValidator)
                        .verify2(folder);

                // Elements present in the request but not in the stored folder. For example,
                // stored {a, b} and requested {b, c} give new {c} and deleted [a], so the request
                // below is rejected.
                var newElements = folder.getElements().stream()
                        .filter(e -> !existingFolder.getElements().contains(e))
                        .collect(Collectors.toSet());
                // Elements of the stored folder missing from the request; distinct keeps each one
                // once in the error message.
                var deletedElements = existingFolder.getElements().stream()
                        .filter(e -> !folder.getElements().contains(e))
                        .distinct()
                        .collect(Collectors.toList());
                // Elements can only be moved by adding them to another folder, so any removal
                // aborts before anything is written.
                if (!deletedElements.isEmpty()) {
                    throw new BadRequestException("Can't remove elements from " +
                            "folder. Move elements by adding them to a different folder. Removed" +
                            " elements: " + deletedElements);
                }

                // Objects.equals also treats two null labels as equal and lets a label change from
                // or to null through.
                if (!Objects.equals(folder.getLabel(), existingFolder.getLabel())) {
                    Logger.debug("Labels of folders differ. Updating labels.");
                    labelRepository.setLabel(id, folder.getLabel());
                }

                // The parent is written only when the requested parent id differs from the stored
                // one.
                if (!Objects.equals(folder.getParentId(), existingFolder.getParentId())) {
                    Logger.debug("Parents of folders differ. Updating labels.");
                    labelRepository.setParent(id, ModelFactory.identifierOf(folder.getParentId()));
                }

                // Each new element is attached to this folder by addElement with the folder id as
                // the target.
                if (!newElements.isEmpty()) {
                    Logger.debug("New elements in folder. Moving elements.");
                    newElements.stream().map(ModelFactory::identifierOf)
                            .forEach(e -> {
                                labelRepository.addElement(e, id);
                            });
                }

                // The folder is reloaded after the writes so the returned DTO reflects the stored
                // state, including the validated and written changes.
                var matchingFolder = labelRepository.loadFolder(id);
                FolderDTO dto = labelRepository.toDto(matchingFolder, sessionFactory);
                sessionTx.commit();
                labelTx.commit();

                return dto;
            } catch (Throwable e) {
                // Any throwable, including validation and BadRequestException, rolls back both
                // transactions before being rethrown.
                Logger.debug("Error occurred during creating of folder... rollback."
                        + " Folder {}", folder);
                sessionTx.rollback();
                labelTx.rollback();
                throw e;
            }
        }
    }

    /**
     * Execute update of folder cases.
     * Validates label, parent and elements.
     *
     * @return updated folder
     */
    @Override
    public DataTransferObject execute() {
        // Delegates to updateFolder, which already returns the converted folder.
        return updateFolder();
    }

}
