/*
 * Renders SKIP n, with the count written into the query text as a literal instead of a bound
 * parameter; the value is not range-checked.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class SkipClause implements Clause {

  private final long count;

  SkipClause(long count) {
    this.count = count;
  }

  @Override
  public String render(QueryParams params) {
    return "SKIP " + count;
  }
}
