/*
 * Renders two expressions as "left + right" with no surrounding parentheses, and can be used both
 * as an aggregate and as a plain expression.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class AddExpression implements Aggregate, Expression2 {

    private final Expression2 left;
    private final Expression2 right;

    public AddExpression(Expression2 left, Expression2 right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String render2(QueryParams config) {
        return left.render2(config) + " + " + right.render2(config);
    }


}
