/*
 * Wraps a map so that get, remove by key and both replace methods throw an exception built from
 * the missing key, rather than returning null or false. Every other method, including getOrDefault
 * and the compute and merge methods, passes straight through to the wrapped map.
 */
package de.cybenix.utils.collect.decorator;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * This map automatically translates accesses of missing keys
 * to a runtime exception.
 *
 * @param <K> key of the map
 * @param <V> values of the map
 */
public class ThrowingMap<K, V, E extends RuntimeException> implements Map<K, V> {
	private final Map<K, V> map;
	/**
	 * Builds the unchecked exception to throw from the key that was looked up; it is called once
	 * per failed lookup.
	 */
	private final Function<Object, E> exceptionFactory;

	public ThrowingMap(Map<K, V> map, Function<Object, E> exceptionFactory) {
		this.map = map;
		this.exceptionFactory = exceptionFactory;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object o) {
		return map.containsKey(o);
	}

	@Override
	public boolean containsValue(Object o) {
		return map.containsValue(o);
	}

	@Override
	public V get(Object o) {
		// Checking containsKey first means a key mapped to null still returns null; only absent
		// keys reach the factory.
		if (!containsKey(o)) {
			throw exceptionFactory.apply(o);
		}
		return map.get(o);
	}

	@Override
	public V put(K k, V v) {
		return map.put(k, v);
	}

	@Override
	public V remove(Object o) {
		if (!containsKey(o)) {
			throw exceptionFactory.apply(o);
		}
		return map.remove(o);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		map.putAll(m);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Set<K> keySet() {
		return map.keySet();
	}

	@Override
	public Collection<V> values() {
		return map.values();
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return map.equals(o);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public V getOrDefault(Object key, V defaultValue) {
		// No key check here, so a missing key yields defaultValue rather than an exception.
		return map.getOrDefault(key, defaultValue);
	}

	@Override
	public void forEach(BiConsumer<? super K, ? super V> action) {
		map.forEach(action);
	}

	@Override
	public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
		map.replaceAll(function);
	}

	@Override
	public V putIfAbsent(K key, V value) {
		return map.putIfAbsent(key, value);
	}

	@Override
	public boolean remove(Object key, Object value) {
		return map.remove(key, value);
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		// A missing key throws here, where the plain Map contract would return false.
		if (!containsKey(key)) {
			throw exceptionFactory.apply(key);
		}
		return map.replace(key, oldValue, newValue);
	}

	@Override
	public V replace(K key, V value) {
		if (!containsKey(key)) {
			throw exceptionFactory.apply(key);
		}
		return map.replace(key, value);
	}

	/**
	 * No key check: absent keys reach the wrapped map, which then applies the mapping function.
	 */
	@Override
	public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
		return map.computeIfAbsent(key, mappingFunction);
	}

	@Override
	public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
		return map.computeIfPresent(key, remappingFunction);
	}

	@Override
	public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
		return map.compute(key, remappingFunction);
	}

	@Override
	public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
		return map.merge(key, value, remappingFunction);
	}
}
