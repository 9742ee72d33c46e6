/*
 * Prefixes an expression with DISTINCT; the factory uses it inside COUNT, COLLECT and WITH, and
 * the inner expression is rendered with the caller's params.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class DistinctValue implements Operand {
  private final Expression expression;

  DistinctValue(Expression expression) {
    this.expression = expression;
  }

  @Override
  public String renderOperand(QueryParams params) {
    return "DISTINCT " + expression.render(params);
  }
}
