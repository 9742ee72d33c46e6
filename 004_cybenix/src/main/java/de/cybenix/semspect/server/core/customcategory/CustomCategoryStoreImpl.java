/*
 * Keeps custom category definitions for one data scope in a keyed list store built over a value
 * store, adds a filter for enabled definitions, and on initialization resets storage whose stored
 * format version differs from the current one.
 */
package de.cybenix.semspect.server.core.customcategory;

import de.cybenix.semspect.server.core.cache.AbstractEntryStore;
import de.cybenix.semspect.server.core.error.LabelGoneException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.filestore.KeyedListStore;
import de.cybenix.semspect.server.core.filestore.KeyedStore;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class CustomCategoryStoreImpl extends AbstractEntryStore<CustomCategoryDefinitionDTO> implements CustomCategoryStore {

    /**
     * Also passed to the superclass; kept here as the key under which initialize puts a fresh
     * empty list.
     */
    private final ScopedIdentifier dataScope;

    CustomCategoryStoreImpl(ScopedIdentifier dataScope,
                             KeyedStore<Collection<CustomCategoryDefinitionDTO>> storage,
                             Function<Object, SemspectException> errorBuilder) {
        super(dataScope, storage, errorBuilder);
        this.dataScope = dataScope;
    }

    public static CustomCategoryStoreImpl create(ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> valueStore,
                                                 ScopedIdentifier dataScope) {
        return new CustomCategoryStoreImpl(
                dataScope,
                KeyedListStore.create(valueStore),
                key -> new LabelGoneException(ModelFactory.identifierOf(key.toString()))
        );
    }

    /**
     * Returns a new list of every stored definition whose disabled flag is false; the store itself
     * is not changed.
     */
    @Override
    public Collection<CustomCategoryDefinitionDTO> getEnabled() {
        return getAll().stream().filter(c -> !c.isDisabled()).collect(Collectors.toList());
    }

    @Override
    protected void initialize(KeyedStore<Collection<CustomCategoryDefinitionDTO>> storage) {
        final long storedVersion = storage.getStoredVersion();
        // Any difference counts, so a stored version above the current one triggers the reset just
        // as an older one does.
        final boolean isVersionMismatching = storedVersion != storage.getCurrentVersion();
        if (isVersionMismatching) {
            Logger.info("Detected outdated CustomCategory format {}. Trying to migrate to new format version {}",
                    storedVersion, storage.getCurrentVersion());

            // The backup is made before clearAll, so the old definitions survive only in the
            // backup whose location is returned.
            final String backupDir = storage.createMigrationBackup();
            Logger.warn("Migration of data format older than version 2 is not supported. " +
                    "You can migrate your old custom categories by hand. See: TODO LINK.");
            Logger.warn("Deleted all custom categories and stored a backup in {}", backupDir);

            // No conversion happens: every key is cleared and only this store's scope gets an
            // empty list again.
            storage.clearAll();
            storage.put(this.dataScope, new ListDTO<>());
        }
    }

}
