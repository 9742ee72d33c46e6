/*
 * Supplies an empty collection, used by CollectionUtils to create a bucket for a new key.
 */
package de.cybenix.utils.collect;

@FunctionalInterface
public interface CollectionSupplier<C> {
	C getCollection();
}
