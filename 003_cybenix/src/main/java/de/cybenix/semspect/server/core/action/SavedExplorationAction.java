package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

/**
 * Marks actions that return a saved exploration DTO.
 */
public interface SavedExplorationAction
		extends Action<SavedExplorationDTO> {
}
