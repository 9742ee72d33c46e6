/*
 * Predicate rendering its operand followed by " IS NULL", without parentheses.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class IsNullExpression implements Predicate2 {

    private final Expression2 operand;

    public IsNullExpression(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String toCypher(QueryParams config) {
        return operand.render2(config) + " IS NULL";
    }
}
