/*
 * Base for list predicates that test the elements of a list against a condition: each subclass
 * supplies only the keyword, and this class builds keyword(variable IN list WHERE condition).
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public abstract class QuantifiedPredicate implements PredicateExpression {

  private final QuotedName variable;
  private final ListExpression collection;
  private final Predicate2 predicate;

  protected QuantifiedPredicate(QuotedName variable, ListExpression collection, Predicate2 predicate) {
    this.variable = variable;
    this.collection = collection;
    this.predicate = predicate;
  }

  @Override
  public String toCypher(QueryParams context) {
    // Example: with keyword any, variable x, list xs and condition c, the output is any(x IN xs
    // WHERE c), with the variable and list rendered through renderOperand.
    return keyword() + "("+ variable.renderOperand(context) + " IN " + collection.renderOperand(context) + " WHERE " + predicate.toCypher(context) + ")";
  }

  protected abstract String keyword();

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
