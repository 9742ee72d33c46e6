/*
 * Matches an operand against a regular expression using Cypher's =~ operator; the left side may be
 * any operand, while the pattern side must be a ValueExpression.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class RegexPredicate implements Predicate {

  private final Operand left;
  private final ValueExpression right;

  RegexPredicate(Operand left, ValueExpression right) {
    this.left = left;
    this.right = right;
  }

  @Override
  public String toCypher(QueryParams context) {
    return left.renderOperand(context) + " =~" + right.renderOperand(context);
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
