package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Expression that is rendered through toCypher; the default render2 delegates to it, so
 * implementers write only toCypher.
 */
public interface RenderableExpression extends Expression2 {

    String toCypher(QueryParams config);

    @Override
    default String render2(QueryParams config) {
        return toCypher(config);
    }
}
