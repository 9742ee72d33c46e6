/*
 * Rejects, with BadRequestException, a folder whose id equals the root folder id.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

public class RootIdValidator implements FolderValidator
{
    public void validateFolder(FolderDTO dto) {

        // The id is dereferenced directly, so it must be non-null when this check runs.
        if (dto.getId().equals(ModelFactory.ROOT_FOLDER.asString())) {
            throw new BadRequestException("Id can't be root");
        }
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
