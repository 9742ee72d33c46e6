/*
 * Hands out individual folder checks, each as a new object. Field rules are built with the
 * inherited required and forbidden helpers, and validator classes are wired to the folder service
 * and exploration store given at construction. No method here combines checks; each returns
 * exactly one.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.support.verification.ForbiddenValueVerifier;
import de.cybenix.semspect.server.core.support.verification.RequiredValueVerifier;
import de.cybenix.semspect.server.core.support.verification.VerifierFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;

import javax.annotation.Nullable;

public class FolderValidatorFactory extends VerifierFactory<FolderDTO>
{

    private final FolderService folderStore;
    private final SavedExplorationStore elementStore;

    public FolderValidatorFactory(FolderService folderStore, SavedExplorationStore elementStore) {

        this.folderStore = folderStore;
        this.elementStore = elementStore;
    }

    /**
     * Rule on the folder id carrying the text "id is missing". presentIdRule tests the same field
     * the opposite way, so the two fit opposite cases where an id must or must not be given.
     */
    public RequiredValueVerifier<FolderDTO, SemspectException> missingIdRule() {
        return super.required(Element::getId, "id is missing");
    }

    public ForbiddenValueVerifier<FolderDTO, ? extends SemspectException> presentIdRule() {
        return super.forbidden(Element::getId, "id is set");
    }

    /**
     * Same required-rule shape applied to the label.
     */
    public RequiredValueVerifier<FolderDTO, SemspectException> missingLabelRule() {
        return super.required(Element::getLabel, "label is missing");
    }

    public RootIdValidator rootIdValidator() {
        return new RootIdValidator();
    }

    public RootParentValidator rootParentValidator() {
        return new RootParentValidator();
    }

    public ParentExistsValidator parentExistsValidator() {
        return new ParentExistsValidator(folderStore);
    }

    public FolderElementsValidator folderElementsValidator() {
        return new FolderElementsValidator(elementStore);
    }

    /**
     * Returns the same check as folderElementsValidator, a FolderElementsValidator on the element
     * store. The two methods differ only in name.
     */
    public FolderElementsValidator referencedElementValidator() {
        return new FolderElementsValidator(elementStore);
    }

    /**
     * Gets the folder service because it follows stored parent links up to the root.
     */
    public ParentCycleValidator parentCycleValidator() {
        return new ParentCycleValidator(folderStore);
    }

    /**
     * excludeId leaves one stored folder out of the label comparison, so a folder can keep its own
     * label. Null compares against all siblings.
     */
    public SiblingLabelValidator siblingLabelValidator(@Nullable String excludeId) {
        return new SiblingLabelValidator(excludeId, folderStore);
    }

    /**
     * Needs both stores: the folder service to walk subfolders and the exploration store to load
     * their elements.
     */
    public FolderDescendantsValidator descendantsValidator() {
        return new FolderDescendantsValidator(elementStore, folderStore);
    }
}
