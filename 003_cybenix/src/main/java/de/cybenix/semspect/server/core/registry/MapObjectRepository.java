/*
 * In-memory repository of identifiable objects keyed by Identifier that refuses to replace an
 * entry. add and put both throw DuplicateEntityException when the key is taken, and get throws
 * DatabaseElementNotFoundException when it is absent.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.DuplicateEntityException;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Set;

/**
 * Internal Map-Projection facility for collection of ModelObjects.
 *
 * @param <T> Type of element to store
 */
public class MapObjectRepository<T extends Identifiable> implements ObjectRepository<T> {
  private final Map<Identifier, T> entries = CollectionUtils.newMap();

  public static <T extends Identifiable> MapObjectRepository<T> create() {return new MapObjectRepository<>();}

  /** {@inheritDoc} */
  @Override
  public T get(Identifier id) {
    if (entries.containsKey(id)) return entries.get(id);
    else throw new DatabaseElementNotFoundException(id);
  }

  /** {@inheritDoc} */
  @Override
  public T remove(Identifier key) {
    // A missing key returns null here instead of throwing, unlike get.
    return entries.remove(key);
  }

  /** {@inheritDoc} */
  @Override
  public void add(T object) {
    // add keys the entry by the object's own id; put lets the caller choose the key.
    T old = entries.get(object.getId());
    // The existing entry and the new object both go into the exception when the id is already
    // used.
    if (old == null) entries.putIfAbsent(object.getId(), object);
    else throw new DuplicateEntityException(old, object);
  }

  /** {@inheritDoc} */
  @Override
  public void put(Identifier id, T element) {
    T old = entries.get(id);
    // The same duplicate rule as add, applied to a key the caller chooses.
    if (old == null) entries.putIfAbsent(id, element);
    else throw new DuplicateEntityException(old, element);
  }

  /** {@inheritDoc} */
  @Override
  public Set<T> getAll() {
    return CollectionUtils.copySet(entries.values());
  }
}
