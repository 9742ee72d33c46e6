/*
 * Holds the two parts of an ordering: clauses that go before RETURN and sort items that go after
 * it. Both lists are mutable and returned directly.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.neo4japp.cypher.Renderable2;

import java.util.ArrayList;
import java.util.List;

public class QueryClauses {
    final List<Renderable2> clauses = new ArrayList<>();
    final List<Renderable2> orderBy = new ArrayList<>();

    public List<Renderable2> getClauses() {
        return clauses;
    }

    public List<Renderable2> getOrderBy() {
        return orderBy;
    }
}
