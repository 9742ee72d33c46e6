/*
 * Action type whose result is a SavedExplorationDTO; it declares no members of its own.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public interface SavedExplorationAction extends Action<SavedExplorationDTO> {
}
