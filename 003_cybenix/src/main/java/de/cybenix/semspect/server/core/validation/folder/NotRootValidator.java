package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

public class NotRootValidator implements FolderValidator {

    /**
     * Ensure that the folder identified by the id is not root.
     *
     * @param folder The folder to be stored.
     * @throws BadRequestException If the folder to be stored is root.
     */
    public void checkNotRoot(final FolderDTO folder) {
        // The id must be non-null here, since equals is called on it; a null id throws
        // NullPointerException rather than BadRequestException.
        final String id = folder.getId();

        if (id.equals(ModelFactory.ROOT_FOLDER.asString())) {
            throw new BadRequestException("Id can't be root");
        }
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkNotRoot(folder);
    }
}
