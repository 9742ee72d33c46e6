package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

/**
 * Marks actions that return a list DTO of saved exploration DTOs.
 */
public interface SavedExplorationListAction2
		extends Action<ListDTO<SavedExplorationDTO>> {
}
