/*
 * Collects entries into a map obtained from CollectionUtils.newMap and returns it from build,
 * optionally wrapped. Calls can be chained because every setter returns the builder. build does
 * not copy the map, so entries added after build also show up in a map already returned.
 */
package de.cybenix.utils.collect;

import de.cybenix.utils.collect.decorator.ThrowingMap;
import de.cybenix.utils.pair.Pair2;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

public class MapBuilder<K, V> {
	/**
	 * The backing map comes from CollectionUtils.MAP_FACTORY as it is when the builder is created.
	 */
	private final Map<K, V> map = CollectionUtils.newMap();
	private boolean unmodifiable = false;
	private boolean hasExceptionFactory = false;
	private Function<Object, ? extends RuntimeException> exceptionFactory;

	public MapBuilder<K, V> put(K key, V value) {
		map.put(key, value);
		return this;
	}

	public MapBuilder<K, V> putAll(Map<K, V> other) {
		map.putAll(other);
		return this;
	}

	public MapBuilder<K, V> setUnmodifiable(boolean unmodifiable) {
		this.unmodifiable = unmodifiable;
		return this;
	}

	public MapBuilder<K, V> putAllEntries(@Nonnull Iterable<Pair2<K, V>> iterable) {
		return putAllFromIterator(iterable.iterator());
	}

	public MapBuilder<K, V> putAllFromIterator(@Nonnull Iterator<Pair2<K, V>> iterator) {
		iterator.forEachRemaining(e -> map.put(e.getKey(), e.getValue()));
		return this;
	}

	public MapBuilder<K, V> setExceptionFactory(Function<Object, ? extends RuntimeException> exceptionFactory) {
		// A separate flag records that a factory was set, so build wraps the map even when the
		// factory passed in is null.
		this.hasExceptionFactory = true;
		this.exceptionFactory = exceptionFactory;
		return this;
	}

	public Map<K, V> build() {
		Map<K, V> myMap = this.map;
		if(unmodifiable) {
			// The unmodifiable wrapper is applied first and the ThrowingMap wraps it second, so
			// the throwing lookup sits outside the read-only view.
			myMap = Collections.unmodifiableMap(myMap);
		}
		if(hasExceptionFactory) {
			myMap = new ThrowingMap<>(myMap, exceptionFactory);
		}

		return myMap;
	}

}
