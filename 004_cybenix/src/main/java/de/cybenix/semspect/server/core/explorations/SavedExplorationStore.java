/*
 * Entry store for saved explorations that adds wholesale clearing and allocation of fresh ids for
 * new entries.
 */
package de.cybenix.semspect.server.core.explorations;

import de.cybenix.semspect.server.core.cache.EntryStore;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public interface SavedExplorationStore extends EntryStore<SavedExplorationDTO> {
	
	public void clear ();
	
	public Identifier allocateId();
	
}
