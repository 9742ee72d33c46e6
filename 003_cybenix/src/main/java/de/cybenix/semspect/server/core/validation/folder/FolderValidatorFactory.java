package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.validation.ForbiddenValueValidator;
import de.cybenix.semspect.server.core.validation.RequiredValueValidator;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;

import javax.annotation.Nullable;

/**
 * Factory for {@link FolderValidator}s resp. pre-configured checks for {@link FolderValidator}s.
 */
public class FolderValidatorFactory extends ValidatorFactory<FolderDTO> {

    /* Methods for retrieving data necessary for validation. */
    private final ExplorationFolderApi folderStore;
    /**
     * Explorations are looked up here and folders in folderStore; each validator gets only the
     * store it reads.
     */
    private final SavedExplorationCache elementRepository;

    /**
     * Instantiates a new folder validator factory.
     *
     * @param folderStore       store used for retrieving folders
     * @param elementRepository store used for retrieving exploration entries
     */
    public FolderValidatorFactory(final ExplorationFolderApi folderStore, final SavedExplorationCache elementRepository) {
        this.folderStore = folderStore;
        this.elementRepository = elementRepository;
    }

    /** Get a {@link FolderValidator} to ensure that the folder's id is set. */
    public RequiredValueValidator<FolderDTO, SemspectException> requireId() {
        // required and forbidden come from ValidatorFactory; the message is the text of the
        // resulting error.
        return required(Element::getId, "id is missing");
    }

    /** Get a {@link FolderValidator} to ensure that the folder's id is not set. */
    public ForbiddenValueValidator<FolderDTO, ? extends SemspectException> forbidId() {
        return forbidden(Element::getId, "id is set");
    }

    /** Get a {@link FolderValidator} to ensure that the folder's label is set. */
    public RequiredValueValidator<FolderDTO, SemspectException> requireLabel() {
        return required(Element::getLabel, "label is missing");
    }

    /** Get a {@link FolderValidator} to ensure that the folder is not root. */
    public NotRootValidator notRootValidator() {
        return new NotRootValidator();
    }

    public ParentConsistencyValidator parentConsistencyValidator() {
        return new ParentConsistencyValidator();
    }

    public ParentExistsValidator parentExistsValidator() {
        // The parent is looked up when the validator runs, not when it is created.
        return new ParentExistsValidator(folderStore);
    }

    /** Get a {@link FolderValidator} to ensure that all entries the folder refers to exist. */
    public ElementsExistValidator elementsExistValidator() {
        return new ElementsExistValidator(elementRepository);
    }

    public ParentValidator parentValidator() {
        return new ParentValidator(elementRepository);
    }

    public AcyclicValidator acyclicValidator() {
        return new AcyclicValidator(folderStore);
    }

    /**
     * With a null excludedId every sibling is compared; pass the folder's own id when updating, so
     * its stored copy isn't counted as a clash.
     */
    public UniqueLabelValidator uniqueLabelValidator(@Nullable final String excludedId) {
        return new UniqueLabelValidator(excludedId, folderStore);
    }

    public SubtreeRemovalValidator subtreeRemovalValidator() {
        // Needs both stores: folders to walk the subtree, explorations to resolve each folder's
        // entries.
        return new SubtreeRemovalValidator(elementRepository, folderStore);
    }
}
