/*
 * Maps identifiers to entries in one map and refuses to overwrite: register keys an entry by its
 * own identifier, put by a given one, and both throw DuplicateElementException when the key is
 * taken.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.error.DuplicateElementException;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Map;
import java.util.Set;

/**
 * A simple implementation of a {@link Registry}. A single map is used as underlying data structure.
 */
public class RegistryImpl<T extends Keyed> implements Registry<T> {

    private final Map<Identifier, T> entries = CollectionUtils.newMap();

    public static <T extends Keyed> RegistryImpl<T> create() {
        return new RegistryImpl<>();
    }

    @Override
    public T require(Identifier identifier) {
        // An absent key throws ElementLookupException; Registry.contains turns that exception into
        // false.
        if (this.entries.containsKey(identifier)) {
            return entries.get(identifier);
        }

        throw new ElementLookupException(identifier);
    }

    @Override
    public T remove(Identifier identifier) {
        // Returns the removed entry, or null when nothing was stored under the identifier.
        return this.entries.remove(identifier);
    }

    @Override
    public void register(T entry) {
        T existing = this.entries.get(entry.getIdentifier());

        // Only a null existing value counts as a free key; putIfAbsent then adds the entry.
        if (existing == null) {
            entries.putIfAbsent(entry.getIdentifier(), entry);
            return;
        }

        throw new DuplicateElementException(existing, entry);
    }

    /**
     * Store a new entry inside the Registry. The id must not used in order to
     * prevent name ambiguities.
     */
    @Override
    public void put(Identifier identifier, T entry) {
        T existing = this.entries.get(identifier);
        if (existing == null) {
            entries.putIfAbsent(identifier, entry);
            return;
        }

        throw new DuplicateElementException(existing, entry);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<T> getAll() {
        // An entry stored under several identifiers appears once in the returned set.
        return CollectionUtils.copyToSet(this.entries.values());
    }

}
