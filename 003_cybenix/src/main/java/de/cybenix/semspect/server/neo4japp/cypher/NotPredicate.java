/*
 * Negates a predicate by putting NOT in front of it. No parentheses are added here, so any
 * grouping comes from the inner predicate, as the AND and OR lists add their own.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class NotPredicate implements Predicate {
  private final Predicate2 predicate;

  NotPredicate(Predicate2 predicate) {
    this.predicate = predicate;
  }

  @Override
  public String toCypher(QueryParams context) {
    return "NOT " + this.predicate.toCypher(context);
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
