/*
 * Wraps an operand in a Cypher COUNT aggregate; with a DistinctValue operand the output reads
 * COUNT (DISTINCT x).
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class CountAggregate implements Aggregate {

  private final Operand value;

  CountAggregate(Operand value) {
    this.value = value;
  }
  @Override
  public String renderOperand(QueryParams params) {
    return "COUNT (" + value.renderOperand(params) + ")";
  }
}
