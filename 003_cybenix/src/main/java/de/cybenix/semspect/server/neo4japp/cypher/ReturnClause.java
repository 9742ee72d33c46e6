/*
 * Marker for RETURN clauses; the three Return*Clause classes implement it.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public interface ReturnClause extends Clause {}
