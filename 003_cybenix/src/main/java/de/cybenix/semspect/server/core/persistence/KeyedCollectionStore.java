/*
 * Keeps one collection per user in a single persisted map keyed by UserScopedId.asString(), with
 * each value wrapped in a ListDTO. Every put reloads the full map from the DataSource, copies it,
 * replaces one entry and saves the whole map back, so each write costs a full read and a full
 * write. Version, timestamp and backup calls go straight to the DataSource.
 */
package de.cybenix.semspect.server.core.persistence;

import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Class to store mapping between a owner and the data that is connected to the
 * owner.
 * 
 * @param <T> Type of the stored data
 */
public class KeyedCollectionStore<T extends DataTransferObject> implements KeyedStore<Collection<T>> {

  private final DataSource<MapDTO<ListDTO<T>>> store;

  KeyedCollectionStore(DataSource<MapDTO<ListDTO<T>>> store) {
    this.store = store;
  }

  public static <T extends DataTransferObject> KeyedCollectionStore<T> of(DataSource<MapDTO<ListDTO<T>>> store) {
    return new KeyedCollectionStore<>(store);
  }

  /** {@inheritDoc} */
  public synchronized void put(UserScopedId key, Collection<T> data) {
    // snapshot wraps the reloaded map in a new MapDTO, so the change is made on that copy rather
    // than on the object reload returned.
    MapDTO<ListDTO<T>> map = snapshot();
    map.put(key.asString(), new ListDTO<>(data));
    store.save(map);
  }

  /** {@inheritDoc} */
  public synchronized Collection<T> get(UserScopedId key) {
    MapDTO<ListDTO<T>> map = store.reload();
    // An absent key yields an empty list. The result is a fresh ArrayList, so changes made by the
    // caller do not reach the stored map.
    return new ArrayList<>(map.getOrDefault(key.asString(), new ListDTO<>()));
  }

  private MapDTO<ListDTO<T>> snapshot() {
    return new MapDTO<>(store.reload());
  }

  /** {@inheritDoc} */
  @Override
  public long loadVersion() {
    return store.loadVersion();
  }

  /** {@inheritDoc} */
  @Override
  public long getTimestamp() {
    return store.getTimestamp();
  }

  /** {@inheritDoc} */
  @Override
  public String createBackup() {
    return store.createBackup();
  }

  @Override
  public synchronized void remove(UserScopedId key) {
    // Stores an empty list under the key instead of deleting the entry; get then returns an empty
    // list, the same as for a key never written.
    put(key, Collections.emptyList());
  }

  @Override
  public synchronized void clear() {
    // Resets the whole underlying source and drops the entries of all keys at once.
    store.reset();
  }
}
