/*
 * A membership predicate rendered as "(left IN right)". The outer parentheses keep it intact when
 * it is embedded in larger conditions, for example an id expression tested against the list
 * literal [3, 7].
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class InExpression implements Predicate2 {

    private final Expression2 left;
    private final Expression2 right;

    InExpression(Expression2 left, Expression2 right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toCypher(QueryParams config) {
        return "(" + left.render2(config) + " IN " + right.render2(config) + ")";
    }

    @Override
    public String toString() {
        return toCypher(QueryParams.defaults());
    }

}
