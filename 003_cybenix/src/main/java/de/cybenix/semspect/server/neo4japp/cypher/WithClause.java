package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Renders "WITH " followed by the source expression's rendered text.
 */
public class WithClause implements ProjectionClause {

    private final Expression source;

    public WithClause(Expression source) {
        this.source = source;
    }

    @Override
    public String render(QueryParams config) {
        return "WITH " + source.render(config);
    }
}
