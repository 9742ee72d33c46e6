/*
 * Renders ID(v) for the variable of a node or relationship, failing when none is set.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.exception.QueryException;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Returns the id of a node or relationship if present in the result set.
 */
public class IdFunction implements Expression2 {

    private final VariableBearing entity;

    IdFunction(VariableBearing entity) {
        this.entity = entity;
    }

    @Override
    public String render2(QueryParams params) {
        // The entity is referenced only by its variable, so an unnamed pattern throws
        // QueryException; variable n yields "ID(n)".
        return "ID(" + entity
            .findVariable()
            .orElseThrow(() -> new QueryException("No variable name for entity defined."))
            + ")";
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
