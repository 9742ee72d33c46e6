package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * Marker interface. Top of hierarchy of types that have a representation in the query language expressed by
 * this structure.
 */
public interface CypherElement {

}
