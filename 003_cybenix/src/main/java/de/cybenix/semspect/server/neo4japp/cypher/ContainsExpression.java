/*
 * A predicate that tests whether the left expression's string contains the right one. It is
 * rendered without parentheses, so callers must group it when they combine it with others.
 * toString renders with default query parameters.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Writes left, the keyword, then right, each separated by one space.
 */
public class ContainsExpression implements Predicate2 {

    private final Expression2 left;
    private final Expression2 right;

    ContainsExpression(Expression2 left, Expression2 right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toCypher(QueryParams config) {
        return left.render2(config) + " CONTAINS " + right.render2(config);
    }

    @Override
    public String toString() {
        return toCypher(QueryParams.defaults());
    }


}
