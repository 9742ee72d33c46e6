package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.FolderNotFoundException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;

import java.util.Objects;

public class ParentExistsValidator implements FolderValidator {

    /* Methods for retrieving data necessary for validation. */
    private final ExplorationFolderApi folderStore;

    public ParentExistsValidator(final ExplorationFolderApi folderStore) {
        this.folderStore = folderStore;
    }

    /**
     * Ensure that the folder's parent exists.
     *
     * @param folder The folder to be stored.
     * @throws FolderNotFoundException If the folder to be stored is not root and the parent can't be found.
     */
    public void checkParentExists(final FolderDTO folder) {
        final Identifier parentId = ModelFactory.identifierOf(folder.getParentId());
        final boolean isRoot = Objects.equals(folder.getId(), ModelFactory.ROOT_FOLDER.asString());

        // Root needs no parent, so it passes even with a null parent id.
        if (isRoot) {
            return;
        }

        // Scans all folders, comparing ids with the parent id in its Identifier string form.
        final boolean parentExists = folderStore.getAll().stream()
                .anyMatch(f -> f.getId().equals(parentId.asString()));

        if (!parentExists) {
            // The error names the parent id exactly as it came in the request.
            throw new FolderNotFoundException(folder.getParentId());
        }
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkParentExists(folder);
    }
}
