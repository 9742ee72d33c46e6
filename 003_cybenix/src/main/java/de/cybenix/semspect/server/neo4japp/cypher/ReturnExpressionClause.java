/*
 * Renders RETURN followed by the expression rendered with the given params; a list such as a, b
 * yields several columns, and an aliased item names its column.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class ReturnExpressionClause implements ReturnClause {

  private final Expression expression;

  ReturnExpressionClause(Expression expression) {
    this.expression = expression;
  }

  @Override
  public String render(QueryParams params) {
    return "RETURN " + this.expression.render(params);
  }

  @Override
  public String toString() {
    return render(QueryParams.forDisplay());
  }
}
