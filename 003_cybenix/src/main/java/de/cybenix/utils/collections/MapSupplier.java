package de.cybenix.utils.collections;

import java.util.Map;

/**
 * Creates the empty maps that CollectionUtils hands out (e.g. HashMap::new).
 */
@FunctionalInterface
public interface MapSupplier {
    <K, V> Map<K, V> create();
}
