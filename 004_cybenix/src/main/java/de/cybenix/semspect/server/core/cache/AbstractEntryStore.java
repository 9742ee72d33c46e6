package de.cybenix.semspect.server.core.cache;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.filestore.KeyedStore;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionStarter;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.tinylog.Logger;

/**
 * Abstract base class for storing arbitrary objects in an in-memory map together with a persistent backup.
 * The specific persistent storage used aswell as the context in which this {@link EntryStore} operates
 * are defined explicitly in the constructor by the means of a {@link KeyedStore} instance and a {@link ScopedIdentifier}.
 * <br><br>
 * <b>Usage</b>
 * <br>
 * Heavily relies on the use of the {@link de.cybenix.utils.transaction.TransactionManager TransactionManager}
 * paradigm for ensuring consistency between the cache and its backup. 
 * <br><br>
 * <b>Additional notes</b>
 * <br>
 * For a more specific explanation of the guards contract:
 * <ul>
 * <li>Read methods, e.g. {@link #get(Identifier) get} require an active READ transaction.</li>
 * <li>Write methods, e.g. {@link #put(Identifier, Element) put} require an active READ_WRITE 
 * transaction. The backup is only written when such a transaction is committed and has modified the content.</li>
 * <li>When a write transaction is rolled back, the in-memory content is reloaded from the backup.</li>
 * </ul>
 *
 * @param <T> type of the value stored in this {@link EntryStore}.
 */
public abstract class AbstractEntryStore<T extends Element<?>> extends TransactionManager<CacheTransaction>
		implements EntryStore<T>, TransactionStarter<CacheTransaction> {
		
	/**
	 * Key under which this store's whole collection is read from and written to storage.
	 */
	private final ScopedIdentifier context;
	private final KeyedStore<Collection<T>> storage;
	/**
	 * Holds all live edits; storage only sees them on commit, and a write rollback rebuilds this
	 * map from storage.
	 */
	private final Map<Identifier, T> entries;
	
	/**
	 * Constructs a new entry store for values of type T.
	 * @param context context under which this entry store is saved.
	 * @param stored the {@link KeyedStore KeyedStore<Collection<T>>} storing the content of this {@link EntryStore} in a persistent manner.	 
	 * @param exceptionFactory generates a {@link SemspectException} based on the object that caused the failure
	 */
	public AbstractEntryStore (ScopedIdentifier context, KeyedStore<Collection<T>> stored, Function<Object, SemspectException> exceptionFactory) {
		super(new CacheTransactionFactory());
		this.context = context;
		this.storage = stored;
		// exceptionFactory is passed to the map, which builds a SemspectException from the object
		// that caused the failure.
		this.entries = CollectionUtils.newThrowingMapEmpty(exceptionFactory);
	}
	
	@Override
	public Collection<T> getAll () {
		requireType(TransactionType.READ);
		// Returns the map's values view, not a copy, so later puts and removes show through;
		// commit passes this same view to storage.
		return entries.values();
	}
	
	@Override
	public T get (Identifier requestedEntryId) {
		requireType(TransactionType.READ);
		return entries.get(requestedEntryId);
	}	
	
	@Override
	public void put (Identifier key, T entry) {
		requireType(TransactionType.READ_WRITE).markModified();
		entries.put(key, entry);
	}
	
	@Override
	public void replace (Identifier oldId, T newEntry) {
		requireType(TransactionType.READ_WRITE).markModified();
		entries.put(oldId, newEntry);
	}
	
	@Override
	public T remove (Identifier entryKey) {
		final CacheTransaction tx = requireType(TransactionType.READ_WRITE);
		final T entry = entries.remove(entryKey);
		// Only a real removal marks the transaction; removing an absent key leaves an untouched
		// transaction with nothing to write.
		if (entry != null) {
			tx.markModified();
		}
		return entry;
	}
	
	@Override
	public boolean contains (Identifier requestedEntryId) {
		return entries.containsKey(requestedEntryId);
	}
	
	public void clear () {
		CacheTransaction tx = requireType(TransactionType.READ_WRITE);
		// An empty store does not mark the transaction, so commit writes nothing for it.
		if (!entries.isEmpty()) tx.markModified();
		
		// The backup is emptied when the transaction commits, so a rollback reloads the entries.
		this.entries.clear();
	}
	
	@Override
	public void reload () {
		// Runs first so a subclass can rewrite or wipe storage before it is read below.
		initialize(storage);
		this.entries.clear();
		// Keys come from each element's own id; if two stored elements share an id, the later one
		// wins.
		this.storage.get(this.context).forEach(e -> entries.put(ModelFactory.identifierOf(e.getId()), e));
	}
	
	/** Customizes the classes initialization process.
	 *  Invoked on every reload. */
	protected abstract void initialize (KeyedStore<Collection<T>> liveStore);
	
	@Override
	protected void rollback (AbstractTransaction tx) {
		if (tx.getType() == TransactionType.READ) {
			Logger.debug("Read transaction -> Nothing to do on close.");
			return;
		}
			Logger.debug("Write transaction -> restart service");
			// Writes go straight into the in-memory map, so undoing them means reloading it from
			// the backup.
			this.reload();
	}

	@Override
	protected void commit (AbstractTransaction tx) {
		if (tx.getType() == TransactionType.READ) {
			Logger.debug("Read transaction -> Nothing to do on close.");
			return;
		}
		
		// READ_WRITE transactions that never called markModified skip the storage write entirely.
		if (! ((CacheTransaction)tx).isModified()) {
			Logger.debug("Content was not modified -> Nothing to do on close.");
			return;
		}
		
		Logger.debug("Write transaction -> restart service");
		// Persists the complete collection for this context, not only the changed entries.
		storage.put(context, getAll());
	}	
	
}
