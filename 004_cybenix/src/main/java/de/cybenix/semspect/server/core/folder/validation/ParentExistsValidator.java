/*
 * Throws FolderGoneException when a folder's parent id names no stored folder. The root folder is
 * exempt because it has no parent.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.FolderGoneException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folders.FolderService;

import java.util.Objects;

public class ParentExistsValidator implements FolderValidator
{
    private final FolderService folderStore;

    public ParentExistsValidator(FolderService folderStore) {

        this.folderStore = folderStore;
    }

    public void validateFolder(FolderDTO dto) {

        final Identifier parentId = ModelFactory.identifierOf(dto.getParentId());

        // The root folder returns here, so only non-root folders must name an existing parent.
        if (Objects.equals(dto.getId(), ModelFactory.ROOT_FOLDER.asString())) {
            return;
        }

        // Scans every stored folder and compares ids as strings, so each check costs time in
        // proportion to the number of folders.
        boolean match = folderStore.getAll().stream()
                                   .anyMatch(folder -> folder.getId().equals(parentId.asString()));

        if (!match) {
            throw new FolderGoneException(dto.getParentId());
        }
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
