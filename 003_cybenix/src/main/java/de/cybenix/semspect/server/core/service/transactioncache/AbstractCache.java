/*
 * Keeps one workspace's entries in an in-memory map keyed by identifier, mirroring a keyed store.
 * Reads require a read transaction and writes a read-write one, obtained through the transaction
 * manager. Every real change marks the current CacheTransaction modified. On commit, a modified
 * write transaction writes all values back to the store. A rolled-back write reloads from the
 * store and discards the in-memory changes. Subclasses prepare the store through acquireLock
 * before each load.
 */
package de.cybenix.semspect.server.core.service.transactioncache;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.persistence.KeyedStore;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.transaction.Registry;
import de.cybenix.utils.collections.transaction.Transaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.tinylog.Logger;

public abstract class AbstractCache<T extends Element<?>> extends TransactionManager<CacheTransaction> implements Registry<CacheTransaction>, Cache<T> {

    private final UserScopedId workspace;
    private final KeyedStore<Collection<T>> loader;
    private final Map<Identifier, T> entries;

    public AbstractCache(UserScopedId workspace, KeyedStore<Collection<T>> loader, Function<Object, SemspectException> notFoundEx) {
        // The factory makes the manager create CacheTransaction instances, which is what gives the
        // write methods markModified.
        super(new TransactionFactory());
        this.workspace = workspace;
        this.loader = loader;
        this.entries = CollectionUtils.throwingMap(notFoundEx);
    }

    public Collection<T> values() {
        ensureType(TransactionType.READ);
        return entries.values();
    }

    public T get(Identifier id) {
        ensureType(TransactionType.READ);
        return entries.get(id);
    }

    /**
     * Put and replace behave the same: both overwrite any existing entry and mark the transaction
     * modified even if the value is unchanged.
     */
    public void put(Identifier id, T entry) {
        var tx = ensureType(TransactionType.READ_WRITE);
        tx.markModified();
        entries.put(id, entry);
    }

    public void replace(Identifier id, T entry) {
        var tx = ensureType(TransactionType.READ_WRITE);
        tx.markModified();
        entries.put(id, entry);
    }

    /**
     * The transaction is marked only when something was actually removed, so removing an absent id
     * leaves a commit with nothing to persist.
     */
    public T remove(Identifier id) {
        var tx = ensureType(TransactionType.READ_WRITE);
        T removed = entries.remove(id);
        if (removed != null) {
            tx.markModified();
        }
        return removed;
    }

    /**
     * No transaction is checked here, which lets the identifier generator probe keys inside its
     * loop.
     */
    public boolean containsKey(Identifier id) {
        return entries.containsKey(id);
    }

    /** Removes all entries */
    @SuppressWarnings({"CheckReturnValue", "UnstableApiUsage"})
    public void reset() {
        var tx = ensureType(TransactionType.READ_WRITE);
        if (entries.size() > 0) {
            tx.markModified();
        }
        // The store entry is deleted at once, not at commit. If the cache was non-empty, the
        // commit then writes an empty collection back under the workspace.
        loader.remove(workspace);
        entries.clear();
    }

    @Override
    public void reload() {
        // The subclass hook runs first, so format checks or migration happen before the store is
        // read. Entries with equal ids overwrite one another, and the last one loaded wins.
        acquireLock(loader);
        entries.clear();
        for (T dto : loader.get(workspace)) {
            entries.put(ModelFactory.identifierOf(dto.getId()), dto);
        }
    }

    protected abstract void acquireLock(KeyedStore<Collection<T>> storage);

    @Override
    protected void onRollback(Transaction transaction) {
        if (transaction.getType() == TransactionType.READ) {
            Logger.debug("Read transaction -> Nothing to do on close.");
            return;
        }
        // Reloading replaces the whole map with the stored state, so uncommitted puts and removes
        // disappear.
        Logger.debug("Write transaction -> restart service");
        reload();
    }


    @Override
    protected void onCommit(Transaction transaction) {
        if (transaction.getType() == TransactionType.READ) {
            Logger.debug("Read transaction -> Nothing to do on close.");
            return;
        }
        // The cast relies on the factory handing out only CacheTransaction instances.
        if (!((CacheTransaction) transaction).isModified()) {
            Logger.debug("Content was not modified -> Nothing to do on close.");
            return;
        }
        Logger.debug("Write transaction -> restart service");
        loader.put(workspace, values());
    }
}
