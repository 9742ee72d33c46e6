package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Renders "UNWIND " followed by an aliased expression. The constructor only accepts an aliased
 * source. toString uses default parameters.
 */
public class UnwindClause implements Renderable2 {

    private final Expression source;

    UnwindClause(AliasedExpression source) {
        this.source = source;
    }

    @Override
    public String render(QueryParams config) {
        return "UNWIND " + source.render(config);
    }

    @Override
    public String toString() {
        return render(QueryParams.defaults());
    }
}
