/*
 * Wraps an operand in DATE(...), rendering the operand with the same parameters; operand text x
 * gives "DATE(x)".
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class DateFunction implements FunctionExpression {

    private final Expression2 operand;

    DateFunction(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String render2(QueryParams params) {
        return "DATE(" + operand.render2(params) + ")";
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
