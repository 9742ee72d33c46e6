/*
 * Adds a second map of named entries to RegistryImpl: put, getById, findById and removeById use
 * only this map, while register, require, contains and getAll still use the map inherited from
 * RegistryImpl. namesOf links the two, because it needs the entry registered in the inherited map
 * before it scans this one.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Visitable;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A simple implementation of an {@link ObjectRegistry}. A map is used as
 * underlying data structure for the named entries.
 */
public class ObjectRegistryImpl<E extends Visitable> extends RegistryImpl<E> implements ObjectRegistry<E> {

    private final Map<Identifier, E> entries = CollectionUtils.newMap();

    public static <E extends Visitable> ObjectRegistryImpl<E> newInstance() {
        return new ObjectRegistryImpl<>();
    }

    @Override
    public void put(Identifier identifier, E entry) {
        // Unlike RegistryImpl.put, this replaces an entry under the same identifier without a
        // check.
        this.entries.put(identifier, entry);
    }

    @Override
    public void removeById(Identifier key) {
        this.entries.remove(key);
    }

    @Override
    public E getById(Identifier identifier) {
        if (entries.containsKey(identifier)) {
            return this.entries.get(identifier);
        }

        throw new ElementLookupException(identifier);
    }

    @Override
    public Optional<E> findById(Identifier identifier) {
        return Optional.ofNullable(this.entries.get(identifier));
    }

    @Override
    public IdSet namesOf(E entry) {
        // contains goes through require on the inherited map, so an entry added only with put and
        // never registered throws here.
        if (!this.contains(entry.getIdentifier())) {
            throw new ElementLookupException(entry);
        }

        // Scans every named entry and compares values with equals; an entry stored under ids a and
        // b gives {a, b}.
        Set<Identifier> ids = this.entries.entrySet().stream()
                .filter(e -> e.getValue().equals(entry))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());

        if (ids.isEmpty()) {
            return IdSet.EMPTY;
        } else {
            return IdCollection.fromCollection(ids);
        }
    }
}
