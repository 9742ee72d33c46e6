package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.ConflictingFolderException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class UniqueLabelValidator implements FolderValidator {

    /* Methods for retrieving data necessary for validation. */
    private final String excludedId;
    private final ExplorationFolderApi folderStore;

    public UniqueLabelValidator(@Nullable final String excludedId,
                                final ExplorationFolderApi folderStore) {
        this.excludedId = excludedId;
        this.folderStore = folderStore;
    }

    /**
     * Ensure that the folder's label is unique within it's siblings
     *
     * @param folder The folder to be stored.
     * @throws ConflictingFolderException If the label is already in use when comparing with siblings.
     */
    public void checkUniqueLabel(final FolderDTO folder) {
        // Siblings are the folders whose parent id string equals this folder's parent id.
        // Collecting into a set drops folders the store returns twice, by equals, before labels
        // are compared.
        final Identifier parentId = ModelFactory.identifierOf(folder.getParentId());

        // Objects.equals is used in order to ensure null-handling.
        final List<String> conflicts = folderStore.getAll().stream()
                .filter(f -> Objects.equals(f.getParentId(), parentId.asString()))

                // Remove identity for comparing with self
                .filter(f -> excludedId == null || !Objects.equals(f.getId(), excludedId))
                .collect(Collectors.toSet())
                .stream()

                .map(Element::getLabel)
                .filter(l -> Objects.equals(l, folder.getLabel()))
                .sorted()
                .collect(Collectors.toList());

        // conflicts holds the label once per clashing sibling, all equal to this folder's label;
        // the parent folder is attached to the exception.
        if (conflicts.size() > 0) {
            throw new ConflictingFolderException(conflicts, folderStore.getById(parentId));
        }
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkUniqueLabel(folder);
    }
}
