/*
 * Renders DATETIME({ datetime: x, timezone: 'z' }) from an operand and a zone name; the zone goes
 * through STRING formatting, so it is quoted and escaped, and UTC becomes 'UTC'.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class ZonedDateTimeFunction implements FunctionExpression {

    private final Expression2 operand;
    private final String timezone;

    ZonedDateTimeFunction(Expression2 operand, String timezone) {
        this.operand = operand;
        this.timezone = timezone;
    }

    @Override
    public String render2(QueryParams params) {
        return "DATETIME({ datetime: " + operand.render2(params) + ", timezone: " + ValueFormat.STRING.format(timezone) + "})";
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
