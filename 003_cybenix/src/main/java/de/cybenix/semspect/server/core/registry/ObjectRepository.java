/*
 * Minimal repository contract for identifiable objects. Its defaults turn names into an Identifier
 * through ModelFactory and derive containment from get.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Set;

/**
 * DDD repository like facility for collections of ModelObjects.
 *
 * This is a very minimal DDD repository facility.
 *
 * @param <T> Type to store
 */
public interface ObjectRepository<T extends Identifiable> extends Module {
  T get(Identifier key);

  T remove(Identifier key);

  default T remove(T object) {
    // Removes whatever is stored under the object's id, which need not be this same object.
    return remove(object.getId());
  }

  default T getByName(String key) {
    return get(ModelFactory.identifierOf(key));
  }

  default boolean containsName(String key) {
    return containsKey(ModelFactory.identifierOf(key));
  }

  default boolean containsKey(Identifier key) {
    // Relies on get throwing DatabaseElementNotFoundException for a missing key; if an
    // implementation returned null instead, this would report true. Other exceptions propagate.
    try {
      get(key);
      return true;
    }
    catch (DatabaseElementNotFoundException e) {
      return false;
    }
  }

  void add(T object);

  void put(Identifier key, T value);

  Set<T> getAll();
}
