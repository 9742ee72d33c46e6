/*
 * Holds a predicate from PredicateDispatchBuilder.matching until then supplies its function and
 * registers both as a case on that builder.
 */
package de.cybenix.utils.match;

import java.util.function.Predicate;

public class PendingCase {
  Predicate predicate;
  final PredicateDispatchBuilder builder;

  public PendingCase(PredicateDispatchBuilder builder, Predicate predicate) {
    this.builder = builder;
    this.predicate = predicate;
  }

  public PredicateDispatchBuilder then(ComposableFunction function) {
    return builder.when(predicate, function);
  }
}
