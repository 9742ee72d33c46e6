/*
 * Maps entries to long ids in a single map.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Map;

/**
 * A simple and naive implementation of {@link IdMap}.
 */
public class HashIdMap<T> implements IdMap<T> {

    private final Map<T, Long> ids = CollectionUtils.newMap();

    public static <T> HashIdMap<T> create() {
        return new HashIdMap<>();
    }

    @Override
    public long idOf(T entry) {
        // Checking containsKey first makes an unknown entry raise ElementLookupException instead
        // of unboxing a null.
        if (ids.containsKey(entry)) {
            return ids.get(entry);
        }

        throw new ElementLookupException(entry);
    }

    @Override
    public void assign(T entry, long id) {
        // A later assign overwrites: assign(a, 5) then assign(a, 7) makes idOf(a) return 7.
        this.ids.put(entry, id);
    }

}
