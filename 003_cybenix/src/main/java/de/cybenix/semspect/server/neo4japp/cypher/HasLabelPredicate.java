/*
 * Tests whether a node carries a label, rendered as the node's raw variable, a colon, and the
 * label in its quoted form.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class HasLabelPredicate implements Predicate {
  private final NodePattern symbol;
  private final SymbolicName label;

  HasLabelPredicate(NodePattern symbol, String label) {
    this.symbol = symbol;
    this.label = new SymbolicName(label);
  }

  @Override
  public String toCypher(QueryParams context) {
    // The variable is written unquoted, straight from the node, and the params argument is not
    // used.
    return this.symbol.variable + ":" + this.label.quoted();
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }
}
