package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * A clause of a query (SKIP, RETURN, ...), rendered on its own line.
 */
public interface Clause extends Renderable2 {
}
