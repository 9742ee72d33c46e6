/*
 * Holds one workspace's saved-exploration DTOs as a transactional cache over a keyed collection
 * store built from a data source. Reads can be narrowed to entries not marked disabled, and write
 * transactions can draw fresh identifiers that do not clash with cached keys. When the cache
 * loads, it first compares the stored format version with the store's current timestamp. On a
 * mismatch it backs up the old data, clears the store and seeds an empty list for the workspace.
 */
package de.cybenix.semspect.server.core.service.savedexploration;

import de.cybenix.semspect.server.core.service.transactioncache.AbstractCache;
import de.cybenix.semspect.server.core.service.transactioncache.IdGenerator;
import de.cybenix.semspect.server.core.exception.SavedExplorationNotFoundException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.persistence.KeyedCollectionStore;
import de.cybenix.semspect.server.core.persistence.KeyedStore;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class DefaultSavedExplorationCache extends AbstractCache<SavedExplorationDTO> implements SavedExplorationCache {

    /**
     * Identifiers are the prefix followed by a counter that starts at 0 for each instance, so the
     * first one is SAVED_EXPLORATION::0 unless that key is already cached. The collision check
     * uses containsKey, which needs no transaction.
     */
    private final IdGenerator idGenerator = IdGenerator.create("SAVED_EXPLORATION::", this::containsKey);
    private final UserScopedId workspace;

    DefaultSavedExplorationCache(UserScopedId workspace, KeyedStore<Collection<SavedExplorationDTO>> loader, Function<Object, SemspectException> notFoundEx) {
        super(workspace, loader, notFoundEx);
        this.workspace = workspace;
    }

    public static DefaultSavedExplorationCache create(DataSource<MapDTO<ListDTO<SavedExplorationDTO>>> dataSource, UserScopedId workspace) {
        // A missing entry is reported with an exception whose message is the requested
        // identifier's string form.
        return new DefaultSavedExplorationCache(workspace, KeyedCollectionStore.of(dataSource), id -> new SavedExplorationNotFoundException(id.toString()));
    }

    /**
     * Goes through values(), so it needs a read transaction. It returns a new list rather than a
     * live view.
     */
    public Collection<SavedExplorationDTO> activeValues() {
        return this.values().stream().filter(dto -> !dto.isDisabled()).collect(Collectors.toList());
    }

    public Identifier nextId() {
        // Needs a read-write transaction. The identifier is only reserved once an entry is put
        // under it; before that, the next call can still skip it only because the counter has
        // advanced.
        ensureType(TransactionType.READ_WRITE);
        return idGenerator.next();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void acquireLock(KeyedStore<Collection<SavedExplorationDTO>> storage) {
        // Runs from reload before any entries are read, so the store is consistent with the
        // current format before loading.
        long version = storage.loadVersion();
        if (version != storage.getTimestamp()) {
            Logger.info("Detected outdated SavedExploration format {}. Trying to migrate to new format version {}", version, storage.getTimestamp());
            String backupPath = storage.createBackup();
            Logger.warn("Migration of data format older than version 2 is not supported. You can migrate your old saved explorations by hand. See: TODO LINK.");
            Logger.warn("Deleted all saved explorations and stored a backup in {}", backupPath);
            // Clearing wipes every key in the store. Re-seeding an empty list for this workspace
            // lets the following load read an empty collection instead of a missing one.
            storage.clear();
            storage.put(this.workspace, new ListDTO());
        }
    }
}
