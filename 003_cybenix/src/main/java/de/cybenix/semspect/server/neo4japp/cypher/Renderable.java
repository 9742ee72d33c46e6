package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Elements that can render their full Cypher text for given query parameters.
 */
public interface Renderable extends CypherElement {
    String toCypher(QueryParams config);
}
