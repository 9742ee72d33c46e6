/*
 * Tests at runtime whether a value is an instance of the given class; Class.isInstance returns
 * false for null.
 */
package de.cybenix.utils.predicate;

import java.util.function.Predicate;

public class InstanceOfPredicate<T> implements Predicate<T> {
  private final Class<?> type;

  public InstanceOfPredicate(Class<?> type) {
    this.type = type;
  }

  @Override
  public boolean test(T t) {
    return this.type.isInstance(t);
  }
}
