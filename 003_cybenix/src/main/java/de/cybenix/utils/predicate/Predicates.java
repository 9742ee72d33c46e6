/*
 * Static shortcuts for building predicates.
 */
package de.cybenix.utils.predicate;

import de.cybenix.utils.collect.ArrayUtils;

import java.util.function.Predicate;

public class Predicates {

  public static <T> InstanceOfPredicate<T> instanceOf(Class<?> type) {
    return new InstanceOfPredicate<>(type);
  }

  public static <T> Predicate<?> inArray(T[] values) {
    // Membership is decided by ArrayUtils.contains over the captured array reference, so later
    // changes to that array change the result.
    return x -> ArrayUtils.contains(values, x);
  }
}
