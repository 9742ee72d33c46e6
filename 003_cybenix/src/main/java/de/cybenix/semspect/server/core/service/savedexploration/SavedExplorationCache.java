/*
 * Adds clearing all entries and issuing fresh identifiers to the generic transactional cache of
 * saved-exploration DTOs.
 */
package de.cybenix.semspect.server.core.service.savedexploration;

import de.cybenix.semspect.server.core.service.transactioncache.Cache;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public interface SavedExplorationCache extends Cache<SavedExplorationDTO> {
    void reset();
    Identifier nextId();
}
