/*
 * Keeps the loaded DatabaseContext objects by database name and answers lookups, sorted listings
 * and the default database. The default is the lexicographically smallest name, computed lazily
 * and memoized; addDatabase and removeDatabase decide when that cached value is reset so it is
 * recomputed on next access.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreManagedConfiguration;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.DatabaseNotFoundException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableSupplier;
import de.cybenix.utils.pair.Pair2;

import java.util.AbstractMap;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class DatabaseRegistry {
    /**
     * The map is given a factory that builds a DatabaseNotFoundException from a missing key, which
     * getDatabase relies on for unknown names.
     */
    private final Map<String, DatabaseContext> databases = CollectionUtils.newThrowingMapEmpty(
            key -> new DatabaseNotFoundException((String) key)
    );
    /**
     * With databases "beta" and "alpha" the default becomes "alpha"; with none it is empty.
     */
    private final ResettableSupplier<Optional<ScopeIdentifier>> cachedDefaultDatabase = Memoize.lazy(
            () -> listDatabases()
                    .stream()
                    .min(Comparator.comparing(Pair2::key))
                    .map(Pair2::key)
                    .map(ModelFactory::scopeIdentifierOf)
    );
    private final SemStoreManagedConfiguration managedConfig;

    public DatabaseRegistry(List<DatabaseContext> contexts, SemStoreManagedConfiguration managedConfig) {
        this.managedConfig = managedConfig;
        // Initial contexts are keyed by their configured database name, without the duplicate
        // check of registerDatabase.
        contexts.forEach(context ->
                databases.put(context.getSemStoreConfiguration().getDatabase(), context)
        );
    }

    public void registerDatabase(ScopeIdentifier id, DatabaseContext context) {
        // Duplicate names are rejected here; addDatabase itself never checks.
        if (databases.containsKey(id.asString())) {
            throw new ConfigurationException("Database with name " + id.asString() + " already defined");
        }
        addDatabase(id, context);
    }

    public void addDatabase(ScopeIdentifier id, DatabaseContext context) {
        // Calling get computes the default before this database is added; only an empty default is
        // reset, so once one exists it stays until removeDatabase resets it.
        if (cachedDefaultDatabase.get().isEmpty()) {
            cachedDefaultDatabase.reset();
        }
        databases.put(id.asString(), context);
    }

    public DatabaseContext getDatabase(ScopeIdentifier id) {
        return databases.get(id.asString());
    }

    public Optional<DatabaseContext> findDatabase(ScopeIdentifier id) {
        String key = id.asString();
        // containsKey is checked first, so an absent name yields an empty Optional instead of
        // reaching the map's missing-key factory.
        if (!databases.containsKey(key)) return Optional.empty();
        return Optional.of(databases.get(key));
    }

    public List<Pair2<String, DatabaseContext>> listDatabases() {
        return databases.entrySet()
                .stream()
                .map(entry -> Pair2.of(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparing(AbstractMap.SimpleEntry::getKey))
                .collect(Collectors.toList());
    }

    public Optional<ScopeIdentifier> getDefaultDatabase() {
        return cachedDefaultDatabase.get();
    }

    public void removeDatabase(ScopeIdentifier id) {
        databases.remove(id.asString());
        // If no default was cached yet, this computes it from the databases left after the
        // removal.
        Optional<ScopeIdentifier> cachedDefault = cachedDefaultDatabase.get();
        // Reset when the registry becomes empty or the removed id was the default, so the next
        // getDefaultDatabase picks the smallest remaining name.
        if (databases.isEmpty() || (cachedDefault.isPresent() && cachedDefault.get().equals(id))) {
            cachedDefaultDatabase.reset();
        }
    }

    public SemStoreManagedConfiguration getManagedConfiguration() {
        return managedConfig;
    }
}
