/*
 * Predicate type for the comparison and logic nodes; it adds nothing to Predicate2.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public interface Predicate extends Predicate2 {}
