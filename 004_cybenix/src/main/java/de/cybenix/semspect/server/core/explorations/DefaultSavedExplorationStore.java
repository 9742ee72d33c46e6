/*
 * Keeps saved explorations in the in-memory entry store backed by a keyed persistent store, and
 * adds filtering of disabled entries and allocation of new ids. It resets the stored data when its
 * format version is outdated. create wires a list-based keyed store over a single file and turns
 * lookups of unknown keys into SavedExplorationGoneException. On every reload the base class calls
 * initialize before clearing and refilling the entries, so a version mismatch is handled before
 * the stored list for this context is read.
 */
package de.cybenix.semspect.server.core.explorations;

import de.cybenix.semspect.server.core.cache.AbstractEntryStore;
import de.cybenix.semspect.server.core.cache.KeyGenerator;
import de.cybenix.semspect.server.core.error.SavedExplorationGoneException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.filestore.KeyedListStore;
import de.cybenix.semspect.server.core.filestore.KeyedStore;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class DefaultSavedExplorationStore extends AbstractEntryStore<SavedExplorationDTO> implements SavedExplorationStore {

	private final KeyGenerator idGenerator;
	/**
	 * Kept here because the base class field is private; initialize needs it to write the empty
	 * list under this store's context.
	 */
	private final ScopedIdentifier context;
	
	DefaultSavedExplorationStore (ScopedIdentifier context, KeyedStore<Collection<SavedExplorationDTO>> liveStore, Function<Object, SemspectException> exceptionFactory) {
		super(context, liveStore, exceptionFactory);
		// Ids look like "SAVED_EXPLORATION::0"; ids already present via contains are skipped.
		this.idGenerator = KeyGenerator.create("SAVED_EXPLORATION::", this::contains);
		this.context = context;
	}
	
	public static DefaultSavedExplorationStore create (ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> file, ScopedIdentifier contextId) {
		return new DefaultSavedExplorationStore(contextId, 
				KeyedListStore.create(file),
				s -> new SavedExplorationGoneException(s.toString()));
	}
	
	@Override
	public Collection<SavedExplorationDTO> getEnabled () {
		// Returns a new list, so callers can't change the store through it; getAll also requires
		// an active read transaction.
		return getAll().stream().filter(d -> ! d.isDisabled()).collect(Collectors.toList());
	}
	
	@Override
	public Identifier allocateId () {
		// The id is not reserved until put stores an entry under it, but the counter has already
		// moved past it.
		requireType(TransactionType.READ_WRITE);
		return idGenerator.nextId();
	}
	
	@Override
	protected void initialize (KeyedStore<Collection<SavedExplorationDTO>> liveStore) {
		final long storedVersion = liveStore.getStoredVersion();
		
		// Outdated formats are not migrated: back up the old content and start empty
		if (storedVersion != liveStore.getCurrentVersion()) {
			Logger.info("Detected outdated SavedExploration format {}. Trying to migrate to new format version {}", storedVersion, liveStore.getCurrentVersion());
			// The backup location is only logged; the store is then emptied and an empty list is
			// put under this context, so the read that follows in reload loads no entries.
			final String backupLoc = liveStore.createMigrationBackup();
			Logger.warn("Migration of data format older than version 2 is not supported. You can migrate your old saved explorations by hand. See: TODO LINK.");
			Logger.warn("Deleted all saved explorations and stored a backup in {}", backupLoc);
			liveStore.clearAll();
			liveStore.put(context, new ListDTO<SavedExplorationDTO>());
		}
	}
	
}
