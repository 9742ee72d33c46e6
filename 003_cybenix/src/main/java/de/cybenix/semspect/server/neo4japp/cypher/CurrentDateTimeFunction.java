/*
 * Emits the constant DATETIME() call; the parameters are ignored, so every rendering gives the
 * same text.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class CurrentDateTimeFunction implements FunctionExpression {

    @Override
    public String render2(QueryParams params) {
        return "DATETIME()";
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
