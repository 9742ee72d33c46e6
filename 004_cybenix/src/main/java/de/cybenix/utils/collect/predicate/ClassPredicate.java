package de.cybenix.utils.collect.predicate;

import java.util.function.Predicate;

/**
 * Accepts the instances of one class, subclasses included; null is never accepted.
 */
public class ClassPredicate<I> implements Predicate<I> {
  private final Class<I> cls;

  public ClassPredicate(Class<I> cls) {
    this.cls = cls;
  }

  @Override
  public boolean test(I input) {
    return cls.isInstance(input);
  }
}
