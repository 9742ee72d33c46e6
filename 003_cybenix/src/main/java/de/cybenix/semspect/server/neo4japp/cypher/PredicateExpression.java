package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * Marker interface for any expression of predicate type.
 */
public interface PredicateExpression extends Predicate2 {

}
