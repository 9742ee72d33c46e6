package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.NoPathToRootFolderException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Set;

public class AcyclicValidator implements FolderValidator {

    /* Methods for retrieving data necessary for validation. */
    private final ExplorationFolderApi folderStore;

    public AcyclicValidator(final ExplorationFolderApi folderStore) {
        this.folderStore = folderStore;
    }

    /**
     * Ensure that there are no cycles when walking from a folder back to the root folder.
     *
     * @param folder The folder to be stored.
     * @throws NoPathToRootFolderException If the given folder is not root and has a path to root which contains cycles.
     */
    public void checkNoCycle(final FolderDTO folder) {
        FolderDTO cur = folder;
        final Set<String> examined = CollectionUtils.newSet();

        // Walks up one parent at a time, remembering ids already seen; each step adds a new id,
        // returns at root or throws. Example: A to B to A throws on the second visit to A.
        while (true) {
            final String currentId = cur.getId();

            // A null id on the path counts as no path to root; the error names the starting
            // folder.
            if (currentId == null || examined.contains(currentId)) {
                throw new NoPathToRootFolderException(folder.getId());
            }

            if (folderStore.isRoot(currentId)) {
                return;
            }

            examined.add(currentId);
            cur = folderStore.getById(ModelFactory.identifierOf(cur.getParentId()));
        }
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkNoCycle(folder);
    }
}
