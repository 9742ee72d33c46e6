/*
 * Emits its stored text verbatim, ignoring parameters and applying no escaping, so the caller must
 * supply complete Cypher.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class RawExpression implements Expression2 {

    private final String raw;

    RawExpression(String raw) {
        this.raw = raw;
    }

    @Override
    public String render2(QueryParams params) {
        return raw;
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
