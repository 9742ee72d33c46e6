/*
 * Static factories for lazily computed values and memoized functions.
 */
package de.cybenix.utils.memo;

import java.util.function.Function;
import java.util.function.Supplier;

public class Memoizers {

  public static <E> SynchronizedLazy<E> lazy(Supplier<E> supplier) {
    return new SynchronizedLazy<>(supplier);
  }

  public static <E> SynchronizedLazy<E> lazyValue(E value) {
    // The value is captured once, so reset followed by get yields the same value again.
    return lazy(() -> value);
  }

  public static <I, O> MemoizedFunction<I, O> memoize(Function<I, O> function) {
    return new MemoizedFunction<>(function);
  }
}
