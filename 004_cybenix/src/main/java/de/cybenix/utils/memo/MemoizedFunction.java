/*
 * Caches the wrapped function's result per input until reset clears the cache.
 */
package de.cybenix.utils.memo;

import de.cybenix.utils.collect.CollectionUtils;

import java.util.Map;
import java.util.function.Function;

public class MemoizedFunction<I, O> implements ResettableFunction<I, O> {
  private final Function<I, O> function;
  private final Map<I, O> cache = CollectionUtils.newMap();

  public MemoizedFunction(Function<I, O> function) { this.function = function; }

  /**
   * computeIfAbsent stores nothing for a null result, so such inputs are computed again on each
   * call.
   */
  @Override
  public O apply(I i) { return cache.computeIfAbsent(i, function); }

  @Override
  public void reset() { cache.clear(); }
}
