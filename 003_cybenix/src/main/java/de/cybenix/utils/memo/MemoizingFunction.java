/*
 * Caches each input's result in a map, so the wrapped function runs once per distinct input until
 * clear empties the cache.
 */
package de.cybenix.utils.memo;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.function.Function;

public class MemoizingFunction<I, O> implements MemoizedFunction<I, O> {

  private final Function<I, O> function;
  private final Map<I, O> cache;

  public MemoizingFunction(Function<I, O> function) {
    this.cache = CollectionUtils.newMap();
    this.function = function;
  }

  @Override
  public O apply(I i) {
    // computeIfAbsent stores nothing when the function returns null, so null results are computed
    // again on every call.
    return cache.computeIfAbsent(i, function);
  }

  @Override
  public void clear() {
    cache.clear();
  }
}
