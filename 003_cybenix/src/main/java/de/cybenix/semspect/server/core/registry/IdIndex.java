/*
 * Records a numeric id per element in a map and looks it up, throwing
 * DatabaseElementNotFoundException for any element that was never assigned.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;

public class IdIndex<T extends Object> implements IdAssigner<T> {

  private final Map<T, Long> ids = CollectionUtils.newMap();

  public static <T> IdIndex<T> create() {
    return new IdIndex<>();
  }

  /** {@inheritDoc} */
  @Override
  public long idOf(T element) {
    // The key check is needed because the stored long is boxed; calling get alone on a missing key
    // would give null and fail on unboxing.
    if (ids.containsKey(element)) return ids.get(element);
    else throw new DatabaseElementNotFoundException(element);
  }

  /** {@inheritDoc} */
  @Override
  public void assign(T element, long id) {
    // Assigning again overwrites the earlier id. Elements are matched by equals and hashCode.
    ids.put(element, id);
  }
}
