/*
 * Wraps an expression in a Cypher COLLECT aggregate, rendered as COLLECT (expr), with the inner
 * expression rendered through render rather than renderOperand.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class CollectAggregate implements Aggregate {

  private final Expression expression;

  CollectAggregate(Expression expression) {
    this.expression = expression;
  }

  @Override
  public String renderOperand(QueryParams params) {
    return "COLLECT (" + expression.render(params) + ")";
  }
}
