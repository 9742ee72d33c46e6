package de.cybenix.utils.match;

import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;

public interface ComposableFunction<I, O> extends Function<I, O> {
  /**
   * Creates a function based on this one with a precomposed input.
   * @param mapper A function to map from new input to input for this.
   * @return the composed function
   */
  default @Nonnull <V> ComposableFunction<V, O> preCompose(@Nonnull Function<? super V,? extends I>
                                                              mapper) {
    Objects.requireNonNull(mapper);
    return (V v) -> apply(mapper.apply(v));
  }

  /**
   * Routes standard composition through preCompose, so subtypes overriding preCompose also change
   * compose.
   */
  @Override
  default @Nonnull Function compose(@Nonnull Function mapper) { return preCompose(mapper); }
}
