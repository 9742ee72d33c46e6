/*
 * Static helpers for creating and filling maps and sets, copying and merging arrays, and
 * maintaining multimaps whose values are sets or other collections, including two-level nested
 * ones. Every map and most sets come from MAP_SUPPLIER and SET_SUPPLIER, so replacing those
 * suppliers changes the concrete type returned by newMap, newSet and every helper built on them.
 * newLinkedSet, zip and the array helpers do not use the suppliers. The nested helpers create
 * missing inner maps and collections on demand and change the maps passed to them.
 */
package de.cybenix.utils.collections;

import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.collect.CollectionSupplier;
import de.cybenix.utils.collect.EmptyCollectionException;
import de.cybenix.utils.collect.MultipleElementsException;
import de.cybenix.utils.collect.decorator.ThrowingMap;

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

import lombok.SneakyThrows;

public class CollectionUtils {
  // not final so that other implementations can be plugged in
  public static volatile MapSupplier MAP_SUPPLIER = HashMap::new;
  /**
   * Volatile, so a replaced supplier is seen by other threads on their next call; collections
   * created earlier keep their type.
   */
  public static volatile SetSupplier SET_SUPPLIER = HashSet::new;

  public static <K, V> Map<K, V> newMap() {
    return MAP_SUPPLIER.create();
  }

  public static <K, V> Map<K, V> copyMap(Map<K, V> input) {
    Map<K, V> map = newMap();
    map.putAll(input);
    return map;
  }

  public static <K, V> Map<K, V> toMap(Stream<Pair<K, V>> input) {
    Map<K, V> map = newMap();
    input.forEach(pair -> map.put(pair.getKey(), pair.getValue()));
    return map;
  }

  public static <V> Set<V> newSet() {
    return SET_SUPPLIER.create();
  }

  public static <V> Set<V> newLinkedSet() {
    return new LinkedHashSet<>();
  }

  public static <V> V getOnlyElement(Collection<V> elements) {
    return getOnlyElement(elements, EmptyCollectionException::new,
        MultipleElementsException::new);
  }

  @SneakyThrows
  public static <V, EX_EMPTY extends Exception, EX_MULTIPLE_ELEMENTS extends Exception> V getOnlyElement(
      Collection<V> elements, Supplier<EX_EMPTY> exceptionEmpty,
      Supplier<EX_MULTIPLE_ELEMENTS> exceptionMultiple) {
    if (elements.size() > 1) {
      throw exceptionMultiple.get();
    } else if (elements.isEmpty()) {
      throw exceptionEmpty.get();
    } else {
      return elements.iterator().next();
    }
  }

  /**
   * Keeps the order of first appearance and drops repeats, so linkedSetOf(b, a, b) iterates b, a.
   */
  @SafeVarargs public static <V> Set<V> linkedSetOf(V... elems) {
    Set<V> result = newLinkedSet();
    Collections.addAll(result, elems);
    return result;
  }

  @SafeVarargs public static <V> Set<V> hashSetOf(V... elems) {
    Set<V> result = newSet();
    Collections.addAll(result, elems);
    return result;
  }

  public static <T> Stream<T> stream(Iterable<T> iterable){
    return StreamSupport.stream(iterable.spliterator(),false);
  }

  public static <T> T[] append(T[] array, T element){
    // Arrays.copyOf keeps the runtime component type, so appending to a String[] of length n gives
    // a String[] of length n+1.
    T[] copy = Arrays.copyOf(array, array.length+1);
    copy[array.length]=element;
    return copy;
  }

  public static <T> T[] concat(T[] array1, T[] array2){
    T[] result = Arrays.copyOf(array1, array1.length+array2.length);
    // The result's component type comes from array1, so an element of array2 that doesn't fit it
    // raises ArrayStoreException here.
    System.arraycopy(array2, 0, result, array1.length, array2.length);
    return result;
  }

  public static <T> T[] concatDistinct(T[] array1, T[] array2) {
    // The slots after array1 start as null and mark free space; there are enough of them because
    // at most array2.length elements are added.
    T[] result = Arrays.copyOf(array1, array1.length + array2.length);
    int added = 0;

    for(T element:array2) {
      // find the first free slot unless an equal element is already present
      int idx = 0;
      // Scans until it finds an equal element or the first null. A null inside array1 also stops
      // the scan and is taken as a free slot.
      while (idx < result.length && result[idx] != null && !result[idx].equals(element)) {
        ++idx;
      }

      if (result[idx] == null) {
        result[idx] = element;
        ++added;
      }
    }

    // For [a, b] and [b, c, c]: b is found at index 1, c fills slot 2, the second c is found
    // there, and added is 1, giving [a, b, c]. Repeats already inside array1 stay.
    return Arrays.copyOf(result, array1.length + added);
  }

  @SafeVarargs
  public static <T> Set<T> nonNullSetOf(T... entries) {
    Set<T> set = CollectionUtils.newSet();
    for (T entry : entries) {
      if (entry != null) {
        set.add(entry);
      }
    }
    return set;
  }

  /**
   * The result's component type is the runtime class of the first element when every element fits
   * it. An empty array, a null first element or mixed element classes give a plain Object[].
   */
  public static Object[] toObjectArray(Object array){
    // Array.getLength throws IllegalArgumentException when the argument is not an array.
    int length = Array.getLength(array);
    if (length==0){
      return boxArray(array);
    }
    Object first = Array.get(array,0);
    if (first == null){
      return boxArray(array);
    }
    for (int i=1; i<length; i++){
      Object element = Array.get(array,i);
      // Array.get boxes primitives, and subclasses of first's class fit, so int[]{1, 2} becomes an
      // Integer[], while Object[]{1, 2L} stays an Object[] because a Long is not an Integer.
      if (element != null && !first.getClass().isInstance(element)){
        return boxArray(array);
      }
    }
    Object[] objects = (Object[]) Array.newInstance(first.getClass(),length);
    for (int i=0; i<length; i++){
      objects[i]=Array.get(array,i);
    }
    return objects;
  }

  public static Object[] boxArray(Object array){
    int length = Array.getLength(array);
    Object[] objects = new Object[length];
    for (int i=0; i<length; i++){
      objects[i]=Array.get(array,i);
    }
    return objects;
  }

  public static <K,V> boolean addToSetValue(K key, V value, Map<K, Set<V>> map){
    if (map.containsKey(key)){
      // Returns whether value was new to the key's set; a newly created set always reports true.
      return map.get(key).add(value);
    } else {
      Set<V> set = newSet();
      set.add(value);
      map.put(key,set);
      return true;
    }
  }

  public static <K,V> void addAllToSetValue(K key, Collection<V> values, Map<K, Set<V>> map){
    if (map.containsKey(key)){
      map.get(key).addAll(values);
    } else {
      Set<V> set = newSet();
      set.addAll(values);
      map.put(key,set);
    }
  }

  public static <K,V,C extends Collection<V>> void addToValue(K key, V value, Map<K, C> map, CollectionSupplier<C> supplier){
    if (map.containsKey(key)){
      map.get(key).add(value);
    } else {
      // The supplier is called only for a missing key, and an existing collection is reused as it
      // is.
      C v = supplier.getCollection();
      v.add(value);
      map.put(key,v);
    }
  }

  public static <K,V,C extends Collection<V>> void addAllToValue(K key, Collection<V> values, Map<K, C> map, CollectionSupplier<C> supplier){
    if (map.containsKey(key)){
      map.get(key).addAll(values);
    } else {
      C v = supplier.getCollection();
      v.addAll(values);
      map.put(key,v);
    }
  }

  public static <T> int indexOf(Collection<T> data,Predicate<T> predicate){
    int index=0;
    for (T elem:data){
      if (predicate.test(elem)){
        return index;
      }
      index++;
    }
    return -1;
  }

  public static <E,K,V> Map<K,V> toMap(Function<E,K> key, Function<E,V> value, Iterable<E> input){
    Map<K,V> result = newMap();
    for (E element: input){
      // Both functions run once per element, and a repeated key keeps the value from the last
      // element.
      result.put(key.apply(element),value.apply(element));
    }
    return result;
  }

  @SafeVarargs
  public static <E,K,V> Map<K,V> toMap(Function<E,K> key, Function<E,V> value, E... input){
    Map<K,V> result = newMap();
    for (E element: input){
      result.put(key.apply(element), value.apply(element));
    }
    return result;
  }

  public static <V> Set<V> copySet(Collection<? extends V> elements){
    Set<V> result = newSet();
    result.addAll(elements);
    return result;
  }

  public static <I,V> Set<V> mapToSet(Function<I,V> mapping, Iterable<I> items){
    Set<V> targets = newSet();
    for (I item: items){
      targets.add(mapping.apply(item));
    }
    return targets;
  }

  public static <K,V,E extends RuntimeException> ThrowingMap<K,V,E> throwingMap(Map<K,V> delegate, Function<Object,E> exceptionSupplier){
    return new ThrowingMap<K,V,E>(delegate, exceptionSupplier);
  }

  public static <K,V,E extends RuntimeException> ThrowingMap<K,V,E> throwingMap(Function<Object,E> exceptionSupplier){
    return new ThrowingMap<K,V,E>(newMap(), exceptionSupplier);
  }

  /**
   * The Class arguments are never read; they only fix K and V for type inference.
   */
  public static <K,V> MapBuilder<K,V> newMapBuilder(Class<K> keyClass, Class<V> valueClass){
    return new MapBuilder<K,V>();
  }



  public static <I1,I2,T> List<T> zip(Iterable<I1> input1, Iterable<I2> input2, BiFunction<I1,I2,T> mergeFunction){
    Iterator<I1> iterator1 = input1.iterator();
    Iterator<I2> iterator2 = input2.iterator();
    List<T> result = new ArrayList<>();
    // Stops at the end of the shorter input and only then throws if either input still has
    // elements, so mergeFunction has already run on the common prefix when a length mismatch is
    // reported.
    while (iterator1.hasNext() && iterator2.hasNext()){
      result.add(mergeFunction.apply(iterator1.next(),iterator2.next()));
    }
    if (iterator1.hasNext() || iterator2.hasNext()){
      throw new IllegalArgumentException("Iterables differ in length");
    }
    return result;
  }




  public static <E,CK extends Collection<E>,V> Stream<V> valuesWhereKeyContains(E element, Map<CK,V> in){
    // The returned stream is lazy and reads the live map. With keys such as the set {x, y}, it
    // yields the value of every key whose collection contains element.
    return in.entrySet().stream().filter(e -> e.getKey().contains(element)).map(Map.Entry::getValue);
  }

  public static <T> void incrementCount(T elem, Map<T,Long> counter){
    counter.compute(elem,(key,value) -> {
      if (value == null){
        // A missing or null count starts at 1, so calling incrementCount(a) twice leaves a=2.
        return 1L;
      } else {
        return value+1;
      }
    });
  }

  public static <K1,K2,V> void addStreamNested(K1 first, Stream<Pair<K2,V>> elements, Map<K1, Map<K2, Set<V>>> target){
    // The inner map is created and stored only when first is missing or maps to null. In that case
    // even an empty stream stores an empty inner map.
    Map<K2, Set<V>> nested = target.get(first);
    if (nested == null){
      nested = newMap();
      Map<K2, Set<V>> finalNested = nested;
      elements.forEach(pair -> addToSetValue(pair.getKey(),pair.getValue(), finalNested));
      target.put(first, nested);
    } else {
      Map<K2, Set<V>> finalNested = nested;
      elements.forEach(pair -> addToSetValue(pair.getKey(),pair.getValue(), finalNested));
    }
  }

  public static <K1,K2,V> void addAllNested(K1 first, K2 second, Collection<V> third, Map<K1, Map<K2, Set<V>>> target){
    third.forEach(entry -> addNestedWith(first,second,entry,target,CollectionUtils::newSet));
  }

  public static <K1,K2,V> void addNested(K1 first, K2 second, V third, Map<K1, Map<K2, Set<V>>> target){
    CollectionUtils.addNestedWith(first,second,third,target,CollectionUtils::newSet);
  }

  public static <K1,K2,V,C extends Collection<V>> void addAllNestedWith(K1 first, K2 second, Collection<V> third, Map<K1, Map<K2, C>> target, CollectionSupplier<C> supplier){
    third.forEach(e -> addNestedWith(first,second,e,target,supplier));
  }

  public static <K1,K2,V,C extends Collection<V>> void addNestedWith(K1 first, K2 second, V third, Map<K1, Map<K2, C>> target, CollectionSupplier<C> supplier){
    // A missing inner map is created holding a fresh collection that contains only third;
    // otherwise addToValue adds to the existing or new collection for second.
    Map<K2, C> nested = target.get(first);
    if (nested == null){
      nested = newMap();
      C newSet = supplier.getCollection();
      newSet.add(third);
      nested.put(second, newSet);
      target.put(first, nested);
    } else {
      addToValue(second,third,nested,supplier);
    }
  }

  public static <K1,K2,V> void mergeNestedSets(Map<K1, Map<K2, Set<V>>> target, Map<K1, Map<K2, Set<V>>> mergeWith){
    // mergeAll calls this only for keys present in both maps. For a key found only in mergeWith,
    // Map.merge stores mergeWith's own inner map instance in target.
    mergeAll(target,mergeWith, (oldMap,mergeMap) -> {
      // copyMap is shallow, so the sets in result are the same sets as in oldMap, and putAllSets
      // adds into them.
      Map<K2, Set<V>> result = copyMap(oldMap);
      putAllSets(result,mergeMap);
      return result;
    });
  }

  public static <K,V> void putAllSets(Map<K,Set<V>> target, Map<K,Set<V>> mergeWith){
    // Missing keys get a fresh set filled by addAll, so sets from mergeWith are copied rather than
    // shared.
    mergeWith.forEach((k,v) -> target.computeIfAbsent(k,key -> newSet()).addAll(v));
  }


  public static <T,V> void mergeAll(Map<T,V> target, Map<T,V> mergeWith, BiFunction<? super V,? super V,? extends V> mergeFunction){
    // Follows Map.merge: a missing key takes v directly, a present one takes mergeFunction(old,
    // v), and a null result removes the key.
    mergeWith.forEach((k,v) -> target.merge(k,v,mergeFunction));
  }



}
