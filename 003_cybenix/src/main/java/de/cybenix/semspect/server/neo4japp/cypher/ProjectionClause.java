package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * Projection stage of a query, such as a WITH clause or a chain of them.
 */
public interface ProjectionClause extends Renderable2 {

}
