/*
 * Stores one value per scoped identifier, with reset and clear-all operations plus the version
 * queries from Migratable.
 */
package de.cybenix.semspect.server.core.filestore;

import de.cybenix.semspect.server.core.model.ScopedIdentifier;

public interface KeyedStore<T> extends Migratable {

    void put(ScopedIdentifier identifier, T value);

    T get(ScopedIdentifier identifier);

    void reset(ScopedIdentifier identifier);

    void clearAll();
}
