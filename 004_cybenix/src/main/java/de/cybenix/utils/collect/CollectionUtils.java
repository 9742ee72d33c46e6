/*
 * Static helpers for creating maps and sets, building key-to-collection multimaps and two-level
 * nested maps, merging such maps, and copying or converting arrays. Every map and set made through
 * newMap and newSet comes from the replaceable MAP_FACTORY and SET_FACTORY, so installing another
 * factory changes the type used by all helpers that call them, and by MapBuilder and SetBuilder.
 * The multimap and nested helpers create a bucket the first time a key is seen and otherwise add
 * to the existing bucket in place.
 */
package de.cybenix.utils.collect;

import de.cybenix.utils.collect.decorator.ThrowingMap;
import de.cybenix.utils.pair.Pair2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Collection of useful methods.
 */
public class CollectionUtils {
    /**
     * These factories are volatile and public, so any thread can replace them. Maps and sets
     * created after the change use the new factory, while the defaults produce a HashMap and a
     * HashSet.
     */
    public static volatile MapFactory MAP_FACTORY = HashMap::new;
    public static volatile SetFactory SET_FACTORY = HashSet::new;

    public static <K, V> Map<K, V> newMap() {
        return MAP_FACTORY.create();
    }

    /**
     * The copy is shallow: keys and values are shared with the old map.
     */
    public static <K, V> Map<K, V> copyMap(Map<K, V> oldMap) {
        Map<K, V> map = newMap();
        map.putAll(oldMap);
        return map;
    }

    public static <K, V> Map<K, V> mapFromEntries(Stream<Pair2<K, V>> entries) {
        Map<K, V> map = newMap();
        // If a key appears more than once, the last entry in stream order wins.
        entries.forEach(e -> map.put(e.getKey(), e.getValue()));
        return map;
    }

    public static <V> Set<V> newSet() {
        return SET_FACTORY.create();
    }

    public static <V> Set<V> newLinkedSet() {
        // This set does not use SET_FACTORY, so it always keeps insertion order.
        return new LinkedHashSet<>();
    }

    public static <V> V getSingle(Collection<V> collection) {
        return getSingleOrThrow(collection, EmptyCollectionException::new,
                MultipleElementsException::new);
    }

    public static <V, EX_EMPTY extends Exception, EX_MULTIPLE_ELEMENTS extends Exception> V getSingleOrThrow(
            Collection<V> collection, Supplier<EX_EMPTY> emptyExceptionFactory,
            Supplier<EX_MULTIPLE_ELEMENTS> multipleExceptionFactory) throws EX_EMPTY,
            EX_MULTIPLE_ELEMENTS {
        // The size is tested before emptiness, so a collection of 2 throws the multiple-elements
        // exception and a collection of 0 throws the empty one.
        if (collection.size() > 1) {
            throw multipleExceptionFactory.get();
        } else if (collection.isEmpty()) {
            throw emptyExceptionFactory.get();
        } else {
            return collection.iterator().next();
        }
    }

    @SafeVarargs
    public static <V> Set<V> linkedSetOf(V... elements) {
        Set<V> set = newLinkedSet();
        Collections.addAll(set, elements);
        return set;
    }

    @SafeVarargs
    public static <V> Set<V> hashSetOf(V... elements) {
        Set<V> set = newSet();
        Collections.addAll(set, elements);
        return set;
    }

    public static <T> Stream<T> stream(Iterable<T> iterable) {
        return StreamSupport.stream(iterable.spliterator(), false);
    }

    public static <T> T[] appendElement(T[] array, T value) {
        // Arrays.copyOf keeps the runtime component type of the input, and the input array is left
        // unchanged.
        T[] arrayCopy = Arrays.copyOf(array, array.length + 1);
        arrayCopy[array.length] = value;
        return arrayCopy;
    }

    public static <T> T[] concatArrays(T[] first, T[] second) {
        // The result takes its component type from first. An element of second that does not fit
        // that type makes System.arraycopy throw ArrayStoreException.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Append the distinct elements of the new array to the given array.
     *
     * @param array The array to append the new elements to.
     * @param elements The elements to append to the array.
     * @return The result of the append (duplicate entries removed).
     */
    public static <T> T[] appendDistinct(T[] array, T[] elements) {
        // The result starts as array followed by null slots, one for each new element. Each
        // element is searched from the start until it is found equal or a free null slot is
        // reached, and it is placed in that slot. Duplicates already present in array are kept.
        T[] result = Arrays.copyOf(array, array.length + elements.length);

        int added = 0;
        int position;
        for (Object element : elements) {
            position = 0;
            while (position < result.length
                    && result[position] != null
                    && !result[position].equals(element)) {
                position++;
            }
            // Example: array [a, b] and elements [b, c, c] give [a, b, null, null, null]. Here b
            // is found at 1, c fills slot 2 and the second c is found at 2, so added is 1 and the
            // result is [a, b, c].
            if (result[position] == null) {
                result[position] = (T) element;
                added++;
            }
        }
        // Trimming to array.length plus added drops the unused null slots at the end.
        return Arrays.copyOf(result, array.length + added);
    }

    @SafeVarargs
    public static <T> Set<T> nonNullSetOf(T... values) {
        Set<T> theSet = CollectionUtils.newSet();
        for (T value : values) {
            // Null values are dropped, so passing only nulls yields an empty set.
            if (value != null) {
                theSet.add(value);
            }
        }
        return theSet;
    }

    public static Object[] toTypedArray(Object array) {
        int size = Array.getLength(array);
        if (size == 0) {
            return toObjectArray(array);
        }
        // The element type is taken from the class of the first element. For example, int[]{1, 2}
        // becomes Integer[]{1, 2}, because Array.get boxes primitives. An empty array falls back
        // to a plain Object[].
        Object[] objects = (Object[]) Array.newInstance(Array.get(array, 0).getClass(), size);
        for (int i = 0; i < size; i++) {
            objects[i] = Array.get(array, i);
        }
        return objects;
    }

    public static Object[] toObjectArray(Object array) {
        int size = Array.getLength(array);
        Object[] objects = new Object[size];
        // Array.get works for both primitive and object arrays, so primitives come back boxed.
        for (int i = 0; i < size; i++) {
            objects[i] = Array.get(array, i);
        }
        return objects;
    }

    public static <K, V> boolean putIntoSet(K key, V value, Map<K, Set<V>> multimap) {
        final Set<V> bucket;
        // The return value tells whether the set changed: it is true for a new key and false when
        // the value was already in the existing bucket.
        if (multimap.containsKey(key)) {
            bucket = multimap.get(key);
            return bucket.add(value);
        } else {
            bucket = newSet();
            bucket.add(value);
            multimap.put(key, bucket);
            return true;
        }
    }

    public static <K, V> void putAllIntoSet(K key, Collection<V> values,
            Map<K, Set<V>> multimap) {
        if (multimap.containsKey(key)) {
            final Set<V> bucket = multimap.get(key);
            bucket.addAll(values);
        } else {
            final Set<V> bucket = newSet();
            bucket.addAll(values);
            multimap.put(key, bucket);
        }
    }

    public static <K, V, C extends Collection<V>> void putIntoCollection(K key, V value,
            Map<K, C> multimap, CollectionSupplier<C> collectionSupplier) {
        if (multimap.containsKey(key)) {
            final C bucket = multimap.get(key);
            bucket.add(value);
        } else {
            // The supplier is called only when the key is missing, so it is asked for at most one
            // collection per call.
            final C bucket = collectionSupplier.getCollection();
            bucket.add(value);
            multimap.put(key, bucket);
        }
    }

    public static <K, V, C extends Collection<V>> void putAllIntoCollection(K key,
            Collection<V> values, Map<K, C> multimap, CollectionSupplier<C> collectionSupplier) {
        if (multimap.containsKey(key)) {
            final C bucket = multimap.get(key);
            bucket.addAll(values);
        } else {
            final C bucket = collectionSupplier.getCollection();
            bucket.addAll(values);
            multimap.put(key, bucket);
        }
    }

    public static <T> int indexWhere(Collection<T> iterable, Predicate<T> predicate) {
        int idx = 0;
        for (T t : iterable) {
            // The index counts positions in the collection's iteration order, and -1 means that no
            // element matched.
            if (predicate.test(t))
                return idx;
            idx++;
        }
        return -1;
    }

    /**
     * Creates a map of the elements.
     *
     * @param keyFun A function used to create the map key for each element.
     * @param valueFun A function used to create the map value for each element.
     * @param elements The elements to put into the map.
     * @param <E> The element type.
     * @param <K> The key of the map.
     * @param <V> The value of the map.
     * @return The generated map.
     */
    public static <E, K, V> Map<K, V> toMap(Function<E, K> keyFun, Function<E, V> valueFun,
            Iterable<E> elements) {
        Map<K, V> map = newMap();
        // When two elements produce the same key, the one iterated later overwrites the earlier
        // value.
        elements.forEach(e -> map.put(keyFun.apply(e), valueFun.apply(e)));
        return map;
    }

    /**
     * Creates a map of the elements.
     *
     * @param keyFun A function used to create the map key for each element.
     * @param valueFun A function used to create the map value for each element.
     * @param elements The elements to put into the map.
     * @param <E> The element type.
     * @param <K> The key of the map.
     * @param <V> The value of the map.
     * @return The generated map.
     */
    @SafeVarargs
    public static <E, K, V> Map<K, V> toMapVarargs(Function<E, K> keyFun,
            Function<E, V> valueFun, E... elements) {

        Map<K, V> map = newMap();
        for (E e1 : elements) {
            map.put(keyFun.apply(e1), valueFun.apply(e1));
        }
        return map;
    }

    public static <V> Set<V> copyToSet(Collection<? extends V> collection) {
        final Set<V> newSet = newSet();
        newSet.addAll(collection);
        return newSet;
    }

    public static <I, V> Set<V> mapToSet(Function<I, V> fun, Iterable<I> iterable) {
        Set<V> set = newSet();
        for (I i : iterable) {
            set.add(fun.apply(i));
        }
        return set;
    }

    public static <K, V, E extends RuntimeException> ThrowingMap<K, V, E> newThrowingMap(
            Map<K, V> map, Function<Object, E> keyNotFoundExceptionFactory) {
        return new ThrowingMap<>(map, keyNotFoundExceptionFactory);
    }

    public static <K, V, E extends RuntimeException> ThrowingMap<K, V, E> newThrowingMapEmpty(
            Function<Object, E> keyNotFoundExceptionFactory) {
        return new ThrowingMap<>(newMap(), keyNotFoundExceptionFactory);
    }

    // Builders

    public static <K, V> MapBuilder<K, V> mapBuilder(Class<K> kClass, Class<V> vClass) {
        // The class arguments are never read; they only fix K and V for the caller.
        return new MapBuilder<>();
    }

    /*
     * Zip
     */

    public static <I1, I2, T> List<T> zip(Iterable<I1> it1, Iterable<I2> it2,
            BiFunction<I1, I2, T> fun) {
        final Iterator<I1> it1i = it1.iterator();
        final Iterator<I2> it2i = it2.iterator();

        List<T> list = new ArrayList<>();
        while (it1i.hasNext()) {
            if (it2i.hasNext()) {
                // Elements are paired in iteration order. When the first iterable is longer, fun
                // has already run on the common prefix before the exception is thrown.
                final T value = fun.apply(it1i.next(), it2i.next());
                list.add(value);
            } else {
                throw new IllegalArgumentException("Iterables differ in length");
            }
        }

        // This catches the case where the second iterable still has elements after the first one
        // ends.
        if (!it1i.hasNext() && !it2i.hasNext()) {
            return list;
        } else {
            throw new IllegalArgumentException("Iterables differ in length");
        }
    }


    /*
     * Collection of collections
     *
     */

    public static <E, CK extends Collection<E>, V> Stream<V> valuesWithKeyContaining(
            E element, Map<CK, V> map) {
        // Every entry is scanned and the stream is lazy, so the key test runs only when the stream
        // is consumed.
        return map.entrySet()
                .stream()
                .filter(entry -> entry.getKey().contains(element))
                .map(Map.Entry::getValue);
    }

    /*
     * Counting
     *
     */

    public static <T> void increment(T key, Map<T, Long> globalCounter) {
        // An absent key starts at 1. Otherwise the existing count is incremented.
        globalCounter.compute(key, (k, count) -> (count == null) ? 1 : count + 1);
    }

    /*
     * Nested Collections
     *
     */

    public static <K1, K2, V> void putAllIntoNestedSet(K1 key1, Stream<Pair2<K2, V>> entries,
            Map<K1, Map<K2, Set<V>>> nestedSets) {
        Map<K2, Set<V>> innerMap = nestedSets.get(key1);
        // The inner map is created only when key1 is missing, and it is attached to the outer map
        // after it has been filled. The entries stream is consumed once in either branch.
        if (innerMap == null) {
            innerMap = newMap();
            // The inner map is copied into an effectively final local so the lambda can capture
            // it.
            Map<K2, Set<V>> newInnerMap = innerMap;
            entries.forEach(e -> {
                K2 k2 = e.getKey();
                V v = e.getValue();
                putIntoSet(k2, v, newInnerMap);
            });
            nestedSets.put(key1, innerMap);
        } else {
            Map<K2, Set<V>> finalInnerMap = innerMap;
            entries.forEach(e -> {
                K2 k2 = e.getKey();
                V v = e.getValue();
                putIntoSet(k2, v, finalInnerMap);
            });
        }
    }

    public static <K1, K2, V> void putAllIntoNestedSetByKeys(K1 key1, K2 key2,
            Collection<V> values, Map<K1, Map<K2, Set<V>>> nestedSets) {
        // Each value goes through putIntoNestedSet one at a time. An empty collection adds nothing
        // and creates no inner map.
        values.forEach(v -> putIntoNestedSet(key1, key2, v, nestedSets));
    }

    public static <K1, K2, V> void putIntoNestedSet(K1 key1, K2 key2, V value,
            Map<K1, Map<K2, Set<V>>> nestedSets) {
        putIntoNestedCollection(key1, key2, value, nestedSets, CollectionUtils::newSet);
    }

    public static <K1, K2, V, C extends Collection<V>> void putAllIntoNestedCollectionByKeys(
            K1 key1, K2 key2, Collection<V> values, Map<K1, Map<K2, C>> nestedCollections,
            CollectionSupplier<C> collectionSupplier) {

        values.forEach(
                v -> putIntoNestedCollection(key1, key2, v, nestedCollections, collectionSupplier));
    }

    public static <K1, K2, V, C extends Collection<V>> void putIntoNestedCollection(K1 key1,
            K2 key2, V value, Map<K1, Map<K2, C>> nestedCollections,
            CollectionSupplier<C> collectionSupplier) {
        // On the first use of key1, a new inner map holding a one-element bucket is created. Later
        // calls go through putIntoCollection on the existing inner map.
        final Map<K2, C> innerMap = nestedCollections.get(key1);
        if (innerMap == null) {
            final Map<K2, C> newInnerMap = newMap();
            final C collection = collectionSupplier.getCollection();
            collection.add(value);
            newInnerMap.put(key2, collection);
            nestedCollections.put(key1, newInnerMap);
        } else {
            putIntoCollection(key2, value, innerMap, collectionSupplier);
        }
    }

    public static <K1, K2, V> void mergeNestedSets(Map<K1, Map<K2, Set<V>>> target,
            Map<K1, Map<K2, Set<V>>> source) {
        // For a key1 present in both maps, a new inner map is built from target's entries. Because
        // copyMap is shallow, mergeSets adds source values into target's existing inner sets in
        // place. A key1 found only in source is put into target with source's inner map itself.
        mergeMaps(target, source, (map1, map2) -> {
            Map<K2, Set<V>> merged = copyMap(map1);
            mergeSets(merged, map2);
            return merged;
        });
    }

    public static <K, V> void mergeSets(Map<K, Set<V>> target, Map<K, Set<V>> source) {
        // A key missing in target gets a new set, and the values of an existing key are added to
        // its existing set.
        source.forEach((k, v) -> target.computeIfAbsent(k, e -> newSet()).addAll(v));
    }

    public static <T, V> void mergeMaps(Map<T, V> map1, Map<T, V> map2,
            BiFunction<? super V, ? super V, ? extends V> function) {
        // map1 is changed in place and map2 is only read. function is called only for keys present
        // in both, and under Map.merge a null result removes that key.
        map2.forEach((k, v) -> map1.merge(k, v, function));
    }

}
