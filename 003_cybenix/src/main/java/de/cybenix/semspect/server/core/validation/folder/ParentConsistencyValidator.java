package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.Objects;

public class ParentConsistencyValidator implements FolderValidator {

    /**
     * Ensure that the folder's id and parent id are in a consistent state.
     *
     * @param folder The folder to be stored.
     * @throws BadRequestException If root id is present and parent id given or not root and parent id is missing.
     */
    public void checkParentConsistency(final FolderDTO folder) {
        final String id = folder.getId();
        final String parentId = folder.getParentId();

        // Root must carry no parent id; every other folder must carry one.
        if (Objects.equals(id, ModelFactory.ROOT_FOLDER.asString()) && parentId != null) {
            throw new BadRequestException("Can't update parent of ROOT");
        }
        // A null id counts as not root, so a new folder without an id still needs a parent.
        if (!Objects.equals(id, ModelFactory.ROOT_FOLDER.asString()) && parentId == null){
            throw new BadRequestException("Parent id can't be null");
        }
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkParentConsistency(folder);
    }
}
