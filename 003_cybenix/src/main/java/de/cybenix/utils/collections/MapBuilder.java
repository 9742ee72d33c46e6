/*
 * Collects entries into a map taken from CollectionUtils.newMap when the builder is created. build
 * returns that same map, first wrapped as an unmodifiable view if requested and then in a
 * ThrowingMap built from the configured factory.
 */
package de.cybenix.utils.collections;

import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.collect.decorator.ThrowingMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

public class MapBuilder<K,V> {

  private final Map<K,V> map;
  private boolean unmodifiable;
  private boolean useExceptionFactory;
  private Function<Object,? extends RuntimeException> exceptionFactory;

  {
    this.map= CollectionUtils.newMap();
    this.unmodifiable=false;
    this.useExceptionFactory =false;
  }

  public MapBuilder<K,V> put(K key, V value){
    this.map.put(key,value);
    return this;
  }

  public MapBuilder<K,V> putAll(Map<K,V> toAdd){
    this.map.putAll(toAdd);
    return this;
  }

  public MapBuilder<K,V> setUnmodifiable(boolean value){
    this.unmodifiable=value;
    return this;
  }

  public MapBuilder<K,V> putAll(@Nonnull Iterable<Pair<K, V>> toAdd){
    return this.putAll(toAdd.iterator());
  }

  public MapBuilder<K,V> putAll(@Nonnull Iterator<Pair<K, V>> toAdd){
    // Pairs are added in iterator order, so a later pair with the same key wins.
    toAdd.forEachRemaining(p -> this.map.put(p.getKey(),p.getValue()));
    return this;
  }


  public MapBuilder<K,V> setExceptionFactory(Function<Object,? extends RuntimeException> exceptionFactory){
    // The flag, not the factory value, decides whether build wraps the map, so a null factory is
    // still passed on.
    this.useExceptionFactory=true;
    this.exceptionFactory=exceptionFactory;
    return this;
  }

  public Map<K,V> build(){
    // No copy is made: later puts through this builder show up in every map it has already built,
    // including unmodifiable views.
    Map<K,V> result = map;
    if (unmodifiable){
      result = Collections.unmodifiableMap(result);
    }
    if (useExceptionFactory){
      result = new ThrowingMap<>(result,exceptionFactory);
    }
    return result;
  }
}
