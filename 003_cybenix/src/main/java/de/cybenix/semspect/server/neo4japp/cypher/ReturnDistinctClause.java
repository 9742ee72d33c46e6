/*
 * Renders RETURN DISTINCT followed by the expression rendered with the given params; with a list
 * such as a, b, DISTINCT applies to whole rows, not single columns.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class ReturnDistinctClause implements ReturnClause {
  private final Expression expression;

  ReturnDistinctClause(Expression expression) {
    this.expression = expression;
  }

  @Override
  public String render(QueryParams params) {
    return "RETURN DISTINCT " + expression.render(params);
  }

  @Override
  public String toString() {
    return render(QueryParams.forDisplay());
  }
}
