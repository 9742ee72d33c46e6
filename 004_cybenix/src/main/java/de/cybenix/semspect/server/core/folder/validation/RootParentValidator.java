/*
 * Enforces that only the root has no parent. The root folder must have a null parent id and any
 * other folder a non-null one, and each violation raises BadRequestException.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.Objects;

public class RootParentValidator implements FolderValidator
{
    public void validateFolder(FolderDTO dto) {

        final String dtoId = dto.getId();
        final String parentId = dto.getParentId();

        if (Objects.equals(dtoId, ModelFactory.ROOT_FOLDER.asString()) && (parentId != null)) {
            throw new BadRequestException("Can't update parent of ROOT");
        }

        // A folder with a null id counts as non-root here, so it also needs a parent.
        if (!Objects.equals(dtoId, ModelFactory.ROOT_FOLDER.asString()) && (parentId == null)) {
            throw new BadRequestException("Parent id can't be null");
        }
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
