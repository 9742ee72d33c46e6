/*
 * A Function with a reset operation, which MemoizedFunction uses to empty its cache.
 */
package de.cybenix.utils.memo;

import java.util.function.Function;

public interface ResettableFunction<I, O> extends Function<I, O> {
  void reset();
}
