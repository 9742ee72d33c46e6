/*
 * Action type with a SavedExplorationDTO result, implemented by UpdateSavedExplorationAction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public interface SavedExplorationAction2 extends Action<SavedExplorationDTO> {

}
