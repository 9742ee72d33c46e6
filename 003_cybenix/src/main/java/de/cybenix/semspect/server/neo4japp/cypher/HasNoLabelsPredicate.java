/*
 * Tests that a node has no labels, rendered as isEmpty(labels(n)), where n is the node's raw,
 * unquoted variable; the params argument is unused.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class HasNoLabelsPredicate implements Predicate {
  private final NodePattern symbol;

  HasNoLabelsPredicate(NodePattern symbol) {
    this.symbol = symbol;
  }

  @Override
  public String toCypher(QueryParams context) {
    return "isEmpty(labels(" + this.symbol.variable + "))";
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
