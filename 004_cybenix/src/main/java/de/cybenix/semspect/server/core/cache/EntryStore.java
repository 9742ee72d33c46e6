/*
 * Declares a keyed store of entries whose transactions it starts itself; the saved-exploration
 * store builds on it, with Identifier keys for every lookup and write.
 */
package de.cybenix.semspect.server.core.cache;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.transaction.TransactionStarter;

import java.util.Collection;

public interface EntryStore<T> extends Module, TransactionStarter<CacheTransaction> {

	public Collection<T> getAll();
	
	/**
	 * Meant to return only entries not marked as disabled, as the saved-exploration store does by
	 * filtering getAll.
	 */
	public Collection<T> getEnabled();
	
	public T get (Identifier entryId);
	
	public void put (Identifier entryId, T entry);
	
	public void replace (Identifier entryId, T entry);
	
	public T remove (Identifier entryId);
	
	public boolean contains (Identifier requestedEntryId);
	
	public void reload ();
	
}
