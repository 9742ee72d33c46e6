/*
 * A function that keeps computed results and can drop them all through clear.
 */
package de.cybenix.utils.memo;

import java.util.function.Function;

public interface MemoizedFunction<I, O> extends Function<I, O> {

  void clear();

}
