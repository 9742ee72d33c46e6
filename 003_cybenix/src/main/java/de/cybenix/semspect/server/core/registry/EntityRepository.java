package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.model.Component;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Optional;

/**
 * This is a very minimal DDD repository facility for components.
 *
 * @param <E> Type to store
 */
public interface EntityRepository<E extends Component> extends ObjectRepository<E> {

  @Override
  void put(Identifier key, E value);

  // checks that every key resolves before removing all of them
  default void removeEverywhere(E object) {
    // keysOf may return several identifiers bound to the same object. All of them are removed.
    IdSet keys = keysOf(object);
    keys.stream().forEach(this::getEntity);
    keys.stream().forEach(this::removeKey);
  }

  void removeKey(Identifier name);

  /**
   * The name is turned into an Identifier first. getEntity throws for an unknown name, while find
   * returns empty.
   */
  default E getEntityByName(String name) {return getEntity(ModelFactory.identifierOf(name));}
  default Optional<E> findByName(String name) {return find(ModelFactory.identifierOf(name));}
  E getEntity(Identifier name);
  Optional<E> find(Identifier key);
  IdSet keysOf(E component);
}
