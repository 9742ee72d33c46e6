/*
 * Static factories that pair a ready-made predicate with a function, building ConditionalFunction
 * branches for a chain, plus constant for fallbacks that ignore their input.
 */
package de.cybenix.utils.conditional;

import de.cybenix.utils.predicate.InstanceOfPredicate;
import de.cybenix.utils.predicate.PrefixPredicate;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class Conditions {

  public static <I, O> ConditionalFunction<I, O> whenInstanceOf(Class<I> type, ChainableFunction<I, O> f) {
    return new ConditionalFunction<>(new InstanceOfPredicate<>(type), f);
  }

  public static <O> ConditionalFunction<String, O> whenPrefix(String prefix, ChainableFunction<String, O> f) {
    return new ConditionalFunction<>(new PrefixPredicate(prefix), f);
  }

  public static <I, O> ConditionalFunction<I, O> when(Predicate<I> predicate, ChainableFunction<I, O> f) {
    return new ConditionalFunction<>(predicate, f);
  }

  public static <I, O> ConditionalFunction<I, O> whenEqual(I check, ChainableFunction<I, O> f) {
    // Objects.equals makes a null check match only a null input.
    return new ConditionalFunction<>(v -> Objects.equals(v, check), f);
  }

  public static <I, O, V> ConditionalFunction<I, O> whenMappedEqual(V check, Function<I,V> map, ChainableFunction<I, O> f) {
    // map runs on every test and check is compared with its result; for example whenMappedEqual(3,
    // String::length, f) matches "abc".
    return new ConditionalFunction<>(v -> Objects.equals(check, map.apply(v)), f);
  }

  public static <E, I extends Collection<E>, O> ConditionalFunction<I, O> whenEmpty(ChainableFunction<I, O> f) {
    // Matches collections with no elements; a null input makes the isEmpty method reference throw
    // NullPointerException.
    return new ConditionalFunction<>(Collection::isEmpty, f);
  }

  public static <E, I extends Collection<E>, O> ConditionalFunction<I, O> whenSizeIs(int size, ChainableFunction<I, O> f) {
    // Compares the current size each time the predicate is tested, so the same branch can match a
    // collection before it grows and fail afterwards.
    return new ConditionalFunction<>(col -> col.size() == size, f);
  }

  public static <I, O> ChainableFunction<I, O> constant(Supplier<O> supplier) {
    // The supplier runs on each apply, so it can yield a fresh value per call.
    return (I i) -> supplier.get();
  }
}
