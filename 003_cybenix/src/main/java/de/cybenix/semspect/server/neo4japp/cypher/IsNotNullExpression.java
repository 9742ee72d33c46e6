/*
 * Predicate rendering its operand followed by " IS NOT NULL", without parentheses.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class IsNotNullExpression implements Predicate2 {

    private final Expression2 operand;

    public IsNotNullExpression(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String toCypher(QueryParams config) {
        return operand.render2(config) + " IS NOT NULL";
    }
}
