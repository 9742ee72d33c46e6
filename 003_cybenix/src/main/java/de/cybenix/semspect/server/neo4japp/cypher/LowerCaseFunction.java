/*
 * Wraps an operand's rendering in toLower(...), passing the same parameters through to the
 * operand.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class LowerCaseFunction implements Expression2 {

    private final Expression2 operand;

    LowerCaseFunction(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String render2(QueryParams params) {
        return "toLower(" + operand.render2(params) + ") ";
    }
}
