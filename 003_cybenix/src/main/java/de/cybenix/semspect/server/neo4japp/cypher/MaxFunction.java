/*
 * Renders the MAX aggregate around the operand, e.g. "MAX(x)" for an operand rendering x.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class MaxFunction implements Aggregate {

    private final Expression2 operand;

    public MaxFunction(Expression2 operand) {
        this.operand = operand;
    }

    @Override
    public String render2(QueryParams config) {
        return "MAX(" + operand.render2(config) + ")";
    }

}
