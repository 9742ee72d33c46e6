/*
 * Inlines a number through its toString, ignoring parameters; a Long 42 renders as "42".
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class NumberLiteral implements ValueExpression {

    private final Number value;

    NumberLiteral(Number value) {
        this.value = value;
    }

    @Override
    public String render2(QueryParams params) {
        return value.toString();
    }
}
