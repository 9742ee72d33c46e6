/*
 * Contract for Cypher elements that render to text given query parameters.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public interface Renderable2 extends CypherElement {

    String render(QueryParams params);
}
