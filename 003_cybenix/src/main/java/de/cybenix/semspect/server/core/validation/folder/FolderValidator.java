package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.DeletedResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.validation.Validator;

/**
 * Abstraction for a single validation step for an exploration folder.
 */
public interface FolderValidator extends Validator<FolderDTO, DeletedResourceException> {
}
