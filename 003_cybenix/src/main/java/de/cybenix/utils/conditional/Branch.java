/*
 * Holds a predicate for a ConditionalChainBuilder until then supplies the function, then registers
 * that pair with the builder and returns the builder for further chaining.
 */
package de.cybenix.utils.conditional;

import java.util.function.Predicate;

public class Branch {

  final ConditionalChainBuilder builder;
  Predicate predicate;

  public Branch(ConditionalChainBuilder builder, Predicate predicate) {
    this.builder = builder;
    this.predicate = predicate;
  }

  public ConditionalChainBuilder then(ChainableFunction f) {
    return builder.addBranch(predicate, f);
  }

}
