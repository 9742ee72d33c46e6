package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * Marker interface for list expressions
 */
public interface ListExpression extends Expression2 {

}
