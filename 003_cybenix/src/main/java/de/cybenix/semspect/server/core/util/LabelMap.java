/*
 * Wraps a map from keys to untyped values and adds typed reads on top of it. The scalar getters
 * convert through TypeConverters. The collection getters turn a value into a list, set or stream
 * whose elements are cast to a requested class. All collection getters go through collectMapped,
 * which lets ElementFeeder expand multi-valued entries and treats any other value as a single
 * element. Every standard Map operation forwards to the wrapped map unchanged.
 */
package de.cybenix.semspect.server.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

public class LabelMap<K> implements Map<K, Object> {

    private final Map<K, Object> map;

    public LabelMap(Map<K, Object> map) {
        // The given map is kept as is, not copied, so writes through this wrapper and through
        // other references to that map see each other.
        this.map = map;
    }

    public String asString(K key) {
        return TypeConverters.toText(get(key));
    }

    public long asLong(K key) {
        return TypeConverters.asLong(get(key));
    }

    public boolean asBoolean(K key) {
        return TypeConverters.asBoolean(get(key));
    }

    public <T> T mapString(K key, Function<String, T> function) {
        return function.apply(asString(key));
    }

    public <T> T mapObject(K key, Function<Object, T> function) {
        return function.apply(get(key));
    }

    public <E> Stream<E> streamOf(K key, Class<E> clazz) {
        // Elements pass through TypeConverters.collectInto into an ArrayList first, so the stream
        // follows that list's order.
        return TypeConverters.<E, ArrayList<E>>collectInto(get(key), clazz, ArrayList::new).stream();
    }

    public <E, O> Stream<O> streamMapped(K key, Class<E> clazz, Function<E, O> function) {
        return streamOf(key, clazz).map(function);
    }

    public Stream<Object> streamObjects(K key) {
        return TypeConverters.toStream(get(key));
    }

    public <E> Set<E> asSet(K key, Class<E> clazz) {
        // A HashSet drops duplicate elements and keeps no order; use asList when order or repeats
        // matter.
        return collect(key, clazz, HashSet::new);
    }

    public <E, O> Set<O> asSetMapped(K key, Class<E> clazz, Function<E, O> function) {
        return collectMapped(key, clazz, HashSet::new, function);
    }

    public <E, O> Set<O> asSetPresent(K key, Class<E> clazz, Function<E, Optional<O>> providerFunction) {
        // Elements for which the provider returns an empty Optional are skipped, so the set may be
        // smaller than the stored collection.
        return streamOf(key, clazz).map(providerFunction).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());
    }

    public Set<Object> asObjectSet(K key) {
        return collect(key, Object.class, HashSet::new);
    }

    public <E> List<E> asList(K key, Class<E> clazz) {
        // Keeps duplicates and the order in which ElementFeeder delivers elements.
        return collect(key, clazz, ArrayList::new);
    }

    public <E, O> List<O> asListMapped(K key, Class<E> clazz, Function<E, O> function) {
        return collectMapped(key, clazz, ArrayList::new, function);
    }

    public <E, O> List<O> asListPresent(K key, Class<E> clazz, Function<E, Optional<O>> providerFunction) {
        // Like asSetPresent, drops empty results, but keeps order and duplicates among those that
        // remain.
        return streamOf(key, clazz).map(providerFunction).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
    }

    public List<Object> asObjectList(K key) {
        return collect(key, Object.class, ArrayList::new);
    }

    public <E, C extends Collection<E>> C collect(K key, Class<E> clazz, Supplier<C> supplier) {
        return collectMapped(key, clazz, supplier, Function.identity());
    }

    /**
     * A missing key or null value yields the empty collection from the supplier rather than null.
     * Each element is cast to clazz before mapping, so a stored element of another type throws
     * ClassCastException.
     */
    public <E, C extends Collection<O>, O> C collectMapped(K key, Class<E> clazz, Supplier<C> supplier, Function<E, O> function) {
        var object = get(key);
        var collection = supplier.get();
        if (object == null) {
            return collection;
        } else {
            // The consumer writes into the newly supplied collection, so each call returns its own
            // new collection.
            Consumer<Object> addToCollection = o -> collection.add(function.apply(clazz.cast(o)));
            // When the ElementFeeder does not expand the value, it becomes a one-element collection.
            if (!new ElementFeeder(addToCollection).feedElements(object)) {
                // Example: a value v that the feeder leaves unexpanded comes back from asList(key,
                // clazz) as the one-element list [v].
                addToCollection.accept(object);
            }
            return collection;
        }
    }

    /**
     * This and every Map method below delegate straight to the wrapped map, default methods
     * included, so that map's own behaviour, such as its null handling, applies.
     */
    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(K key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(@Nonnull Map<? extends K, ?> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    @Nonnull
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    @Nonnull
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    @Nonnull
    public Set<Entry<K, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public Object getOrDefault(Object key, Object defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super Object> action) {
        map.forEach(action);
    }

    @Override
    public void replaceAll(BiFunction<? super K, ? super Object, ?> function) {
        map.replaceAll(function);
    }

    @Override
    public Object putIfAbsent(K key, Object value) {
        return map.putIfAbsent(key, value);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return map.remove(key, value);
    }

    @Override
    public boolean replace(K key, Object oldValue, Object newValue) {
        return map.replace(key, oldValue, newValue);
    }

    @Override
    public Object replace(K key, Object value) {
        return map.replace(key, value);
    }

    @Override
    public Object computeIfAbsent(K key, @Nonnull Function<? super K, ?> mappingFunction) {
        return map.computeIfAbsent(key, mappingFunction);
    }

    @Override
    public Object computeIfPresent(K key, @Nonnull BiFunction<? super K, ? super Object, ?> remappingFunction) {
        return map.computeIfPresent(key, remappingFunction);
    }

    @Override
    public Object compute(K key, @Nonnull BiFunction<? super K, ? super Object, ?> remappingFunction) {
        return map.compute(key, remappingFunction);
    }

    @Override
    public Object merge(K key, @Nonnull Object value, @Nonnull BiFunction<? super Object, ? super Object, ?> remappingFunction) {
        return map.merge(key, value, remappingFunction);
    }
}
