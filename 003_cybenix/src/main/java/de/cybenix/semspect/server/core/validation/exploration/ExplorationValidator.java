package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.exception.DeletedResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.validation.Validator;

/**
 * Abstraction for a single validation step for an {@link SavedExplorationDTO}.
 */
public interface ExplorationValidator extends Validator<SavedExplorationDTO, DeletedResourceException> {
}
