/*
 * Matches strings that start with a fixed prefix.
 */
package de.cybenix.utils.predicate;

import java.util.function.Predicate;

public class PrefixPredicate implements Predicate<String> {

  private final String prefix;

  public PrefixPredicate(String prefix) {
    this.prefix = prefix;
  }

  public boolean startsWith(String s) {
    // A null s throws NullPointerException from startsWith.
    return s.startsWith(prefix);
}

  @Override
  public boolean test(String s) {
    return startsWith(s);
}

}
