/*
 * Couples an input test with a function; matches runs the test, and apply runs only the function,
 * leaving the check to callers such as PredicateDispatcher.
 */
package de.cybenix.utils.match;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

public class GuardedFunction<I, O> implements ComposableFunction<I, O> {
  private final Predicate<I> test;
  private final ComposableFunction<I, O> function;
  GuardedFunction(Predicate<I> test, ComposableFunction<I, O> function) {
    this.test = test;
    this.function = function;
  }

  boolean matches(I input) { return test.test(input); }

  /**
   * Both the new test and the new function apply mapper first, so a matched input is mapped twice;
   * preCompose and compose route here so composition keeps the guard.
   */
  public @Nonnull<V> GuardedFunction<V, O> mapInput(@Nonnull Function<? super V,? extends I> mapper) {
    Objects.requireNonNull(mapper);
    return new GuardedFunction<>(v -> test.test(mapper.apply(v)), v -> function.apply(mapper.apply
        (v)));
  }

  @Override
  public O apply(I input) { return function.apply(input); }

  @Override
  public @Nonnull ComposableFunction preCompose(@Nonnull Function mapper) {
    return mapInput(mapper);
  }

  @Override
  public @Nonnull Function compose(@Nonnull Function mapper) { return mapInput(mapper); }
}
