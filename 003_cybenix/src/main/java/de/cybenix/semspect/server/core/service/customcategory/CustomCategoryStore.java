/*
 * Keeps a user's custom category definitions in a versioned keyed store through the shared cache
 * base class. create wires a DataSource into a KeyedCollectionStore and supplies the conflict
 * exception factory. acquireLock resets the store when its stored format version differs from the
 * latest one, and activeValues hides disabled definitions.
 */
package de.cybenix.semspect.server.core.service.customcategory;

import de.cybenix.semspect.server.core.exception.CategoryConflictException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.persistence.KeyedCollectionStore;
import de.cybenix.semspect.server.core.persistence.KeyedStore;
import de.cybenix.semspect.server.core.service.transactioncache.AbstractCache;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Manages Custom Category data storage and retrieval.
 */
public class CustomCategoryStore extends AbstractCache<CustomCategoryDefinitionDTO> implements CategoryDefinitionSource {

    /**
     * Kept here as well as being passed to the base class, because acquireLock needs it as the key
     * for the fresh empty list.
     */
    private final UserScopedId context;

    CustomCategoryStore(
            UserScopedId context,
            KeyedStore<Collection<CustomCategoryDefinitionDTO>> store,
            Function<Object, SemspectException> err) {
        super(context, store, err);
        this.context = context;
    }

    /**
     * The error factory turns the offending key's string form into an identifier and wraps it in a
     * CategoryConflictException.
     */
    public static CustomCategoryStore create(DataSource<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> source, UserScopedId context) {
        return new CustomCategoryStore(context, KeyedCollectionStore.of(source),
                a -> new CategoryConflictException(ModelFactory.identifierOf(a.toString())));
    }

    @Override
    public Collection<CustomCategoryDefinitionDTO> activeValues() {
        return values().stream()
                .filter(d -> !d.isDisabled())
                .collect(Collectors.toList());
    }

    @Override
    protected void acquireLock(KeyedStore<Collection<CustomCategoryDefinitionDTO>> gitStore) {
        long currentVersion = gitStore.getVersion();
        long latestVersion = gitStore.getLatestVersion();
        // Any mismatch counts, so a stored version newer than the latest one is also backed up and
        // cleared.
        boolean outdated = currentVersion != latestVersion;
        if (outdated) {
            // Old formats are not migrated: keep a backup and start over with an empty list.
            Logger.info("Detected outdated CustomCategory format {}. Trying to migrate to new format version {}", currentVersion, latestVersion);
            String backup = gitStore.createBackup();
            Logger.warn("Migration of data format older than version 2 is not supported. You can migrate your old custom categories by hand. See: TODO LINK.");
            Logger.warn("Deleted all custom categories and stored a backup in {}", backup);
            // clear empties the whole store, after which only this store's context is given an
            // empty list again.
            gitStore.clear();
            gitStore.put(context, new ListDTO<>());
        }
    }
}
