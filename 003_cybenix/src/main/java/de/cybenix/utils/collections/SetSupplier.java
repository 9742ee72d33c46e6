package de.cybenix.utils.collections;

import java.util.Set;

/**
 * Creates the empty sets that CollectionUtils hands out (e.g. HashSet::new).
 */
@FunctionalInterface
public interface SetSupplier {
    <V> Set<V> create();
}
