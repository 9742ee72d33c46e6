/*
 * Factories for caching wrappers: lazy and constant give a LazySupplier, and memoize gives a
 * MemoizedFunction keyed by input.
 */
package de.cybenix.utils.memo;

import java.util.function.Function;
import java.util.function.Supplier;

public class Memoize {
  public static <E> LazySupplier<E> lazy(Supplier<E> supplier) { return new LazySupplier<>(supplier);
  }

  public static <E> LazySupplier<E> constant(E value) { return lazy(() -> value); }

  public static <I, O> ResettableFunction<I, O> memoize(Function<I, O> function) {
    return new MemoizedFunction<>(function);
  }
}
