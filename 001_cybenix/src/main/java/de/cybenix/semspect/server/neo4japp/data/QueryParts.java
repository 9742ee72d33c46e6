/*
 * Collects a query's match and filter clauses; both getters return the live lists, which callers
 * fill in place.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.neo4japp.cypher.ast.Clause;

import java.util.ArrayList;
import java.util.List;

public class QueryParts {
    final List<Clause> matches = new ArrayList<>();
    final List<Clause> filters = new ArrayList<>();

    public List<Clause> getMatches() {
        return matches;
    }

    public List<Clause> getFilters() {
        return filters;
    }

}
