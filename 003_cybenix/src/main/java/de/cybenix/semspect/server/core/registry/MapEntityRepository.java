/*
 * In-memory repository of components keyed by Identifier, in which one component may sit under
 * several keys. It holds its own entries map, separate from the one in MapObjectRepository. put,
 * removeKey, getEntity, find and keysOf work on this map, while the inherited get, add, remove and
 * getAll work on the parent's map.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.model.Component;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Internal Map-Projection facility for collection of ModelObjects.
 *
 * @param <E> Type of element to store
 */
public class MapEntityRepository<E extends Component> extends MapObjectRepository<E> implements EntityRepository<E> {
  private final Map<Identifier, E> entries = CollectionUtils.newMap();

  public static <E extends Component> MapEntityRepository<E> createEntityRepository() {return new MapEntityRepository<>();}

  /** {@inheritDoc} */
  @Override
  public void put(Identifier id, E element) {
    // Overwrites any existing entry, whereas the inherited put throws on a taken key.
    entries.put(id, element);
  }

  @Override
  public void removeKey(Identifier identifier) {
    entries.remove(identifier);
  }

  /** {@inheritDoc} */
  @Override
  public E getEntity(Identifier id) {
    // A missing id throws DatabaseElementNotFoundException; find is the variant that does not
    // throw.
    if (entries.containsKey(id)) return entries.get(id);
    else throw new DatabaseElementNotFoundException(id);
  }

  @Override
  public Optional<E> find(Identifier key) {
    // Returns an empty Optional for a missing key instead of throwing.
    return Optional.ofNullable(entries.get(key));
  }

  @Override
  public IdSet keysOf(E component) {
    // containsKey goes through the inherited get, so this check consults the parent's map, not
    // entries.
    if (!containsKey(component.getId())) throw new DatabaseElementNotFoundException(component);
    // Scans every entry and matches by equals, so keys holding an equal but distinct component are
    // included too.
    Set<Identifier> matchingKeys = entries.entrySet().stream()
            .filter(e -> e.getValue().equals(component))
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
    // An empty match gives the shared IdSet.EMPTY rather than a new collection.
    return matchingKeys.isEmpty() ? IdSet.EMPTY : IdCollection.fromCollection(matchingKeys);
  }
}
