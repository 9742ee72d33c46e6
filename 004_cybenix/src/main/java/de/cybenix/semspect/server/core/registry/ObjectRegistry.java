/*
 * A registry in which one entry may sit under several identifiers, looked up by identifier or by
 * name.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Visitable;

import java.util.Optional;

public interface ObjectRegistry<E extends Visitable> extends Registry<E> {

    void put(Identifier identifier, E entry);

    default void remove(E entry) {
        // Every name is looked up before any removal, so with a getById that throws on a miss, a
        // missing name aborts before anything is removed.
        IdSet names = this.namesOf(entry);
        names.stream().forEach(this::getById);
        names.stream().forEach(this::removeById);
    }

    void removeById(Identifier identifier);

    default E getByName(String name) {
        return getById(ModelFactory.identifierOf(name));
    }

    default Optional<E> findByName(String name) {
        return findById(ModelFactory.identifierOf(name));
    }

    E getById(Identifier identifier);

    Optional<E> findById(Identifier identifier);

    IdSet namesOf(E entry);

}
