/*
 * Static factories that pair a match test with a function to run on a match, producing
 * GuardedFunction cases for a PredicateDispatcher. Each factory builds only the test; the function
 * is passed through unchanged.
 */
package de.cybenix.utils.match;

import de.cybenix.utils.collect.predicate.ClassPredicate;
import de.cybenix.utils.collect.predicate.StringPredicate;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class Cases {
  public static <I, O> GuardedFunction<I, O> ofClass(Class<I> cls, ComposableFunction<I, O> then) {
    return new GuardedFunction<>(new ClassPredicate<>(cls), then);
  }

  public static <O> GuardedFunction<String, O> ofString(String cls,
                                                        ComposableFunction<String, O> then) {
    return new GuardedFunction<>(new StringPredicate(cls), then);
  }

  public static <I, O> GuardedFunction<I, O> where(Predicate<I> when, ComposableFunction<I, O> then)
  {
    return new GuardedFunction<>(when, then);
  }

  public static <I, O> GuardedFunction<I, O> ofEqual(I value, ComposableFunction<I, O> then) {
    // Objects.equals lets a null value match a null input.
    return new GuardedFunction<>(v -> Objects.equals(v, value), then);
  }

  public static <I, O, V> GuardedFunction<I, O> ofMapped(V value, Function<I, V> mapper,
                                                         ComposableFunction<I, O> then) {
    // The mapper runs on each tested input and its result is compared with value, e.g. value 3
    // with String::length matches "abc".
    return new GuardedFunction<>(v -> Objects.equals(value, mapper.apply(v)), then);
  }

  public static <E, I extends Collection<E>, O> GuardedFunction<I, O> ofEmpty(
      ComposableFunction<I, O> then) {
    return new GuardedFunction<>(c -> c.isEmpty(), then);
  }

  public static <E, I extends Collection<E>, O> GuardedFunction<I, O> ofSize(int size,
                                                                             ComposableFunction<I,
                                                                                 O> then) {
    // Tests only the collection's size, so ofSize(0, f) accepts the same inputs as ofEmpty(f).
    return new GuardedFunction<>(c -> c.size() == size, then);
  }

  public static <I, O> ComposableFunction<I, O> supply(Supplier<O> supplier) {
    // Ignores the input and asks the supplier each time the case is applied.
    return (i) -> supplier.get();
  }
}
