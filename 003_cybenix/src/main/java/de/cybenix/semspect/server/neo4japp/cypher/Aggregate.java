/*
 * Marker interface for aggregate operands; CountAggregate and CollectAggregate implement it.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public interface Aggregate extends Operand {}
