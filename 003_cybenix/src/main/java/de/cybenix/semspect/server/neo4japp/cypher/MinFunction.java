/*
 * Renders the MIN aggregate around the operand, e.g. "MIN(x)" for an operand rendering x.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class MinFunction implements Aggregate {

    private final Expression2 operand;

    MinFunction(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String render2(QueryParams config) {
        return "MIN(" + operand.render2(config) + ")";
    }

}
