/*
 * Tests an operand for non-null by rendering the operand followed by IS NOT NULL;
 * CypherFactory.isNotNull returns this.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class IsNotNullPredicate implements Predicate {

  private final Operand value;

  IsNotNullPredicate(Operand value) {
    this.value = value;
  }

  @Override
  public String toCypher(QueryParams context) {
    return value.renderOperand(context) + " IS NOT NULL";
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
