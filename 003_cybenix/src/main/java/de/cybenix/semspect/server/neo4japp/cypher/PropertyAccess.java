/*
 * Renders v.p for an entity's variable v and a property name p quoted through SymbolicName; it
 * also counts as a list expression, so it can serve as the collection of a quantified predicate.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.exception.QueryException;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * Returns a property of a node or relationship if present in the result set.
 */
public class PropertyAccess implements ListExpression, Expression2 {

    private final VariableBearing entity;
    private final SymbolicName property;

    PropertyAccess(VariableBearing entity, String property) {
        this.entity = entity;
        this.property = new SymbolicName(property);
    }

    @Override
    public String render2(QueryParams params) {
        // An entity without a variable cannot be addressed, so rendering throws QueryException.
        return entity
            .findVariable()
            .orElseThrow(() -> new QueryException("No variable name for entity defined."))
            + "." + property.quoted();
    }

    @Override
    public String toString() {
        return render2(QueryParams.empty());
    }
}
