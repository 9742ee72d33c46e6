/*
 * Renders a bare "*", as used in projections such as WITH or RETURN.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class AsteriskExpression implements Expression2 {

    @Override
    public String render2(QueryParams config) {
        return "*";
    }
}
