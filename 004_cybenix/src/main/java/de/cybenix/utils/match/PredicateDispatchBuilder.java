/*
 * Collects guarded cases, in the order added, into a PredicateDispatcher whose default fallback
 * yields an empty Optional.
 */
package de.cybenix.utils.match;

import de.cybenix.utils.collect.builder.Builder;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Predicate;

public class PredicateDispatchBuilder<I, O> extends Builder<PredicateDispatcher<I, O>, PredicateDispatchBuilder<I, O>> {
  private PredicateDispatcher<I, O> cases =
      new PredicateDispatcher<>(new ArrayList<>(), i -> Optional.empty());

  public PredicateDispatchBuilder<I, O> when(Predicate<I> when, ComposableFunction<I, O> then) {
    return addCase(new GuardedFunction<>(when, then));
  }

  public PredicateDispatchBuilder<I, O> addCase(GuardedFunction<I, O> guarded) {
    cases.add(guarded);
    return self();
  }

  /**
   * Replaces the fallback; only the last one set before build is used.
   */
  public PredicateDispatchBuilder<I, O> orElse(ComposableFunction<I, Optional<O>> fallback) {
    cases.fallback = fallback;
    return self();
  }

  public PendingCase matching(Predicate predicate) { return new PendingCase(this, predicate); }

  @Override
  @SuppressWarnings("unchecked")
  protected PredicateDispatchBuilder<I, O> self() { return this; }

  /**
   * Hands out the dispatcher built so far and starts a fresh one, so cases added later never reach
   * an already built dispatcher.
   */
  public PredicateDispatcher<I, O> build() {
    PredicateDispatcher<I, O> result = this.cases;
    this.cases = new PredicateDispatcher<>(new ArrayList<>(), i -> Optional.empty());
    return result;
  }

  /**
   * Delegates to build, so each call also empties this builder.
   */
  @Override
  @SuppressWarnings("unchecked")
  public PredicateDispatcher<I, O> getValue() { return build(); }

  @SuppressWarnings("unchecked")
  protected Builder selfBuilder() { return self(); }
}
