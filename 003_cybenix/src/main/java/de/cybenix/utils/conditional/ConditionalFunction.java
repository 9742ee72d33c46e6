/*
 * Pairs a predicate with a function; callers test matches before apply, because apply runs the
 * function without checking the predicate.
 */
package de.cybenix.utils.conditional;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

public class ConditionalFunction<I, O> implements ChainableFunction<I, O> {

  private final Predicate<I> predicate;
  private final ChainableFunction<I, O> function;

  ConditionalFunction(Predicate<I> predicate, ChainableFunction<I, O> function) {
    this.predicate = predicate;
    this.function = function;
  }

  boolean matches(I i) {
    return predicate.test(i);
  }

  /**
   * Builds a conditional function over V by mapping each input through before for both the test
   * and the call, so within a chain before runs twice for a matched input, once in matches and
   * once in apply.
   */
  public @Nonnull <V> ConditionalFunction<V, O> withInputMapper(@Nonnull Function<? super V, ? extends I> before) {
    Objects.requireNonNull(before);
    return new ConditionalFunction<>(
        (V v) -> predicate.test(before.apply(v)),
        (V v) -> function.apply(before.apply(v))
    );
  }

  @Override
  public O apply(I i) {
    return this.function.apply(i);
  }

  @Override
  public @Nonnull ChainableFunction precompose(@Nonnull Function before) {
    return withInputMapper(before);
  }

  @Override
  public @Nonnull Function compose(@Nonnull Function before) {
    return withInputMapper(before);
  }
}
