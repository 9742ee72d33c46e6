/*
 * Renders endNode(v) for a relationship pattern's variable v; Cypher can only refer to the
 * relationship by name, so a pattern without a variable makes rendering throw a CoreException.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.exception.CoreException;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class EndNodeFunction implements Expression2 {

    private final RelationshipPattern relationship;

    EndNodeFunction(RelationshipPattern relationship) {
        this.relationship = relationship;
    }

    @Override
    public String render2(QueryParams params) {
        return "endNode(" +
                relationship
                    .findVariable()
                    .orElseThrow(() -> new CoreException("type on rel without variable name")) + ")";
    }
}
