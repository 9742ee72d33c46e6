/*
 * Example: the value it's renders as 'it\'s', and a single backslash renders as two backslashes,
 * with the whole value in single quotes.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Renders the value between single quotes, with backslashes and single quotes escaped.
 */
public class StringLiteral implements ValueExpression {

    private final String value;

    StringLiteral(String value) {
        this.value = value;
    }

    @Override
    public String render2(QueryParams config) {
        // Backslashes are escaped before quotes; in the opposite order, the backslash added for
        // each quote would be doubled again.
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }


    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return render2(QueryParams.defaults());
    }
}
