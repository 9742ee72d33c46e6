/*
 * Two-value holder built on AbstractMap.SimpleEntry, so it inherits that entry's equality, hashing
 * and settable value, with key and value as shorter accessors.
 */
package de.cybenix.utils.pair;

import java.util.AbstractMap;
import java.util.Map;

public class Pair<K,V> extends AbstractMap.SimpleEntry<K,V> {

  public Pair(K key, V value) {
    super(key, value);
  }

  public Pair(Map.Entry<? extends K, ? extends V> o) {
    super(o);
  }

  public static <K,V> Pair<K,V> of(K a, V b) {
    return new Pair<>(a,b);
  }

  public K key() {
    return getKey();
  }

  public V value() {
    return getValue();
  }
}
