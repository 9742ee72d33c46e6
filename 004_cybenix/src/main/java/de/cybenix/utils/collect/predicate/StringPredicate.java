/*
 * Matches an input by calling equals on the stored value, so a null input always gives false.
 */
package de.cybenix.utils.collect.predicate;

import java.util.function.Predicate;

/**
 * Accepts exactly one string.
 */
public class StringPredicate implements Predicate<String> {
  private final String value;

  public StringPredicate(String value) {
    this.value = value;
  }

  @Override
  public boolean test(String input) {
    return value.equals(input);
  }
}
