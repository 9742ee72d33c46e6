package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.neo4japp.cypher.Clause;

import java.util.ArrayList;
import java.util.List;

/**
 * Clauses that must precede RETURN are kept apart from the ORDER BY items that follow it, so
 * callers can place each around RETURN.
 */
public class QueryClauses {
    final List<Clause> clauses = new ArrayList<>();
    final List<Clause> orderBy = new ArrayList<>();

    public List<Clause> getClauses() {
        return clauses;
    }

    public List<Clause> getOrderBy() {
        return orderBy;
    }
}
