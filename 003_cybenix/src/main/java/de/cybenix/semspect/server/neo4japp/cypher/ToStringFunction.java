/*
 * Wraps an operand in TOSTRING(...), rendering the operand with the same parameters; toString
 * renders with empty parameters instead.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class ToStringFunction implements FunctionExpression {

    private final Expression2 operand;

    ToStringFunction(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String render2(QueryParams params) {
        return "TOSTRING(" + operand.render2(params) + ")";
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
