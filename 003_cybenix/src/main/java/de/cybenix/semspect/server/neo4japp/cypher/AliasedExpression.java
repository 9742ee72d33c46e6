/*
 * Pairs an expression with a quoted alias and renders them as expr AS alias, passing the same
 * params to both parts.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class AliasedExpression implements Expression {
  private final Expression expression;
  private final QuotedName alias;

  /**
   * The string alias is wrapped in a QuotedName here, so both constructors end up holding the
   * alias the same way.
   */
  AliasedExpression(Expression expression, String alias) {
    this.expression = expression;
    this.alias = new QuotedName(alias);
  }

  AliasedExpression(Expression expression, QuotedName alias) {
    this.expression = expression;
    this.alias = alias;
  }

  @Override
  public String render(QueryParams params) {
    return expression.render(params) + " AS " + alias.render(params);
  }

  public Expression getExpression() {
    return this.expression;
  }

  public QuotedName getAlias() {
    return this.alias;
  }

  @Override
  public String toString() {
    return render(QueryParams.forDisplay());
  }
}
