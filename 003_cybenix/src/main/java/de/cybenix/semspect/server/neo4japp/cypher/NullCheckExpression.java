/*
 * Predicate rendering its operand followed by " IS NULL", the same text as IsNullExpression, with
 * a package-private constructor and a readable toString.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class NullCheckExpression implements Predicate2 {

    private final Expression2 operand;

    NullCheckExpression(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String toCypher(QueryParams config) {
        return operand.render2(config) + " IS NULL";
    }

    @Override
    public String toString() {
        return toCypher(QueryParams.defaults());
    }
}
