/*
 * Two-value pair built on AbstractMap.SimpleEntry, so it equals any Map.Entry with equal key and
 * value; applyTo and consume pass both parts to a two-argument function.
 */
package de.cybenix.utils.pair;

import java.util.AbstractMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

public class Pair2<K, V> extends AbstractMap.SimpleEntry<K, V> {
  public Pair2(K key, V value) { super(key, value); }

  public Pair2(Map.Entry<? extends K, ? extends V> entry) { super(entry); }

  public static <K, V> Pair2<K, V> of(K key, V value) { return new Pair2<>(key, value); }

  public K key() { return getKey(); }

  public V value() { return getValue(); }

  public <O> O applyTo(BiFunction<K, V, O> function) { return function.apply(key(), value()); }

  public void consume(BiConsumer<K, V> function) { function.accept(key(), value()); }
}
