/*
 * Renders the Cypher null literal as "NULL".
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class NullLiteral implements ValueExpression {

    @Override
    public String render2(QueryParams config) {
        return "NULL";
    }
}
