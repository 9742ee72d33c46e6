/*
 * Renders "MATCH " followed by the pattern's full Cypher text, such as a node or a path.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class MatchClause implements Renderable2 {

    private final Renderable pattern;

    MatchClause(Renderable pattern) {
        this.pattern = pattern;
    }

    @Override
    public String render(QueryParams config) {
        return "MATCH " + pattern.toCypher(config);
    }
}
