package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * A predicate built from expressions (IN, IS NULL, CONTAINS, quantifiers); usable wherever a
 * Predicate is.
 */
public interface Predicate2 extends Predicate {
}
