/*
 * Returns a single node by writing RETURN and the node's raw variable; unlike the other return
 * clauses, it passes nothing down to the params.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class ReturnVariableClause implements ReturnClause {

  private final NodePattern symbol;

  ReturnVariableClause(NodePattern symbol) {
    this.symbol = symbol;
  }

  @Override
  public String render(QueryParams params) {
    return "RETURN " + symbol.variable;
  }
}
