/*
 * A Function whose composition returns another ChainableFunction, so composed results keep the
 * chain methods; precompose runs before on the input and feeds its result to apply.
 */
package de.cybenix.utils.conditional;

import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;

public interface ChainableFunction<I, O> extends Function<I, O> {

  default @Nonnull <V> ChainableFunction<V, O> precompose(@Nonnull Function<? super V,? extends
                                                              I> before) {
    Objects.requireNonNull(before);
    return (V v) -> apply(before.apply(v));
  }

  default @Nonnull <N> Function<N, O> compose(@Nonnull Function<? super N,? extends
                                                              I> before) {
    // Delegates to precompose, so a subclass that overrides precompose changes compose as well.
    return precompose(before);
  }

}
