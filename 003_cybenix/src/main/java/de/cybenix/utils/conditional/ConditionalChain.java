/*
 * Tries a list of conditional functions in order on one input and falls back to a default function
 * when none of them matches.
 */
package de.cybenix.utils.conditional;

import java.util.List;
import java.util.Optional;

public class ConditionalChain<I, O> implements ChainableFunction<I, Optional<O>> {

  private final List<ConditionalFunction<I, O>> conditionals;
  ChainableFunction<I, Optional<O>> fallback;

  ConditionalChain(List<ConditionalFunction<I, O>> conditionals, ChainableFunction<I, Optional<O>> fallback) {
    this.conditionals = conditionals;
    this.fallback = fallback;
  }

  private void addConditional(ConditionalFunction<I, O> conditional) {
    conditionals.add(conditional);
  }

  public Optional<O> resolve(I input) {
    // The stream is lazy, so findFirst applies only the first matching function; a matching
    // function that returns null makes findFirst throw NullPointerException.
    Optional<O> result = conditionals.stream()
                                     .filter(x -> x.matches(input))
                                     .map(x -> x.apply(input))
                                     .findFirst();

    // Empty means no function matched; the fallback's Optional is returned as is and may itself be
    // empty.
    if (result.isEmpty()) {
      result = fallback.apply(input);
    }

    return result;
  }

  @Override
  public Optional<O> apply(I i) {
    return resolve(i);
  }

}
