/*
 * Keeps one list of DTOs per scoped identifier inside a single map held by a ValueStore, keyed by
 * identifier.asString(). Each put rewrites the whole map: it reads the current map, adds or
 * replaces one entry and writes the map back. get reads the map and hands out one list, and the
 * migration calls pass straight through to the underlying store.
 */
package de.cybenix.semspect.server.core.filestore;

import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class KeyedListStore<T extends DataTransferObject> implements KeyedStore<Collection<T>> {

    private final ValueStore<MapDTO<ListDTO<T>>> store;

    KeyedListStore(ValueStore<MapDTO<ListDTO<T>>> store) {
        this.store = store;
    }

    public static <T extends DataTransferObject> KeyedListStore<T> create(ValueStore<MapDTO<ListDTO<T>>> store) {
        return new KeyedListStore<>(store);
    }

    @Override
    public synchronized void put(ScopedIdentifier identifier, Collection<T> value) {
        // The synchronized lock covers only this instance's read-modify-write of the map.
        MapDTO<ListDTO<T>> data = this.snapshot();
        data.put(identifier.asString(), new ListDTO<>(value));
        this.store.set(data);
    }

    @Override
    public synchronized Collection<T> get(ScopedIdentifier identifier) {
        // An unknown key gives an empty list, and the result is a new ArrayList, so changing it
        // stores nothing.
        return new ArrayList<>(this.store.get().getOrDefault(identifier.asString(), new ListDTO<>()));
    }

    private MapDTO<ListDTO<T>> snapshot() {
        return new MapDTO<>(this.store.get());
    }

    @Override
    public long getStoredVersion() {
        return this.store.getStoredVersion();
    }

    @Override
    public long getCurrentVersion() {
        return this.store.getCurrentVersion();
    }

    @Override
    public String createMigrationBackup() {
        return this.store.createMigrationBackup();
    }

    @Override
    public synchronized void reset(ScopedIdentifier identifier) {
        // Reset stores an empty list under the key rather than removing the key from the map.
        this.put(identifier, Collections.emptyList());
    }

    @Override
    public synchronized void clearAll() {
        this.store.clear();
    }
}
