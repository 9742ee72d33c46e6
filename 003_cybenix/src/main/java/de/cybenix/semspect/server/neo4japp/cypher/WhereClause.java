package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * A WHERE clause whose conditions are joined with AND. One condition is written bare, and several
 * are each wrapped in parentheses: p and q give "WHERE (p) AND (q)". An empty clause renders only
 * "WHERE ", so Query skips it when it is empty.
 */
public class WhereClause extends ElementList<WhereClause, RenderableExpression> implements
        ConditionalClause {
    WhereClause(Collection collection) {
        super(collection);
    }

    @Override
    public String render(QueryParams config) {
        if (getElements().size() == 1) {
            var expr = getElements().get(0);
            return "WHERE " + expr.toCypher(config);
        }

        return "WHERE " + getElements().stream()
                .map(f -> f.toCypher(config))
                .map(s -> "(" + s + ")")
                .collect(Collectors.joining(" AND "));
    }

    @Override
    protected WhereClause self() {
        return this;
    }
}
