/*
 * Base for two-operand comparisons: each subclass fixes the operator, and rendering writes left,
 * operator and right separated by single spaces, rendering both sides through renderOperand with
 * the same params.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public abstract class BinaryComparison implements Predicate {

  private final Operand left;
  private final Operand right;
  private final String operator;

  BinaryComparison(Operand left, Operand right, String operator) {
    this.left = left;
    this.right = right;
    this.operator = operator;
  }

  @Override
  public String toCypher(QueryParams context) {
    return this.left.renderOperand(context) + " " + this.operator + " " + this.right.renderOperand(context);
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
