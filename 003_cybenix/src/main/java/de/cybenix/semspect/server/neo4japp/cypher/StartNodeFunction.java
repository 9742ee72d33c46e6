package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.exception.InvalidStateException;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Renders startNode applied to the relationship's variable, e.g. "startNode(r)". It throws
 * InvalidStateException if the relationship has no variable.
 */
public class StartNodeFunction implements Expression2 {

    private final RelationshipPattern relationship;

    StartNodeFunction(RelationshipPattern relationship) {
        this.relationship = relationship;
    }

    @Override
    public String render2(QueryParams config) {
        var name = relationship.findVariable()
                .orElseThrow(() -> new InvalidStateException("type on rel without variable name"));
        return "startNode(" + name + ")";
    }
}
