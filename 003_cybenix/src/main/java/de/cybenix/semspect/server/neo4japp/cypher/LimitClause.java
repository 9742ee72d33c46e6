/*
 * Renders "LIMIT " followed by the stored count, e.g. "LIMIT 10".
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class LimitClause implements Renderable2 {

    private final long limit;

    LimitClause(long limit) {
        this.limit = limit;
    }

    @Override
    public String render(QueryParams config) {
        return "LIMIT " + limit;
    }
}
