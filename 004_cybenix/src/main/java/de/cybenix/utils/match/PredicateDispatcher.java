/*
 * Runs the first case whose test accepts the input and wraps its result in an Optional; if none
 * matches, the fallback decides.
 */
package de.cybenix.utils.match;

import java.util.List;
import java.util.Optional;

public class PredicateDispatcher<I, O> implements ComposableFunction {
  private final List<GuardedFunction<I, O>> predicates;
  ComposableFunction<I, Optional<O>> fallback;
  PredicateDispatcher(List<GuardedFunction<I, O>> predicates,
                      ComposableFunction<I, Optional<O>> fallback) {
    this.predicates = predicates;
    this.fallback = fallback;
  }

  final void add(GuardedFunction<I, O> guarded) { predicates.add(guarded); }

  public Optional<O> evaluate(I input) {
    // A matching case that returns null gives an empty Optional here, so the fallback runs as if
    // nothing matched.
    Optional<O> result =
        predicates.stream().filter(p -> p.matches(input)).findFirst().map(p -> p.apply(input));
    if (!result.isPresent()) return fallback.apply(input);
    return result;
  }

  @Override
  public Object apply(Object input) { return evaluate((I)input); }
}
