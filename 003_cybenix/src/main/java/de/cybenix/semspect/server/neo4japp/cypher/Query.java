/*
 * Assembles the full query text. It writes each MATCH clause on its own line, then the WHERE
 * clause only if it has conditions, then the projection line and the RETURN clause. toCypher
 * checks first that RETURN and at least one MATCH are present, and throws CypherBuildException
 * otherwise. The match list is copied at construction.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.ArrayList;
import java.util.List;

public class Query implements CypherElement {

    private final List<MatchClause> matches = new ArrayList<>();
    private final WhereClause where;
    private final ProjectionClause withClause;
    private final ReturnClause returnClause;

    Query(List<MatchClause> matches, WhereClause where, ProjectionClause withClause,
            ReturnClause returnClause) {
        this.matches.addAll(matches);
        this.where = where;
        this.withClause = withClause;
        this.returnClause = returnClause;
    }

    public String toCypher(QueryParams config) {

        if (returnClause == null) {
            throw new CypherBuildException("RETURN Clause missing");
        }
        if (matches.isEmpty()) {
            throw new CypherBuildException("MATCH Clause missing");
        }

        var sb = new StringBuilder();

        matches.stream()
                .map(c -> c.render(config))
                .forEach(s -> sb.append(s).append("\n"));

        // where is dereferenced without a null check, so it must be a non-null object even when it
        // has no conditions.
        if (!where.isEmpty()) {
            sb.append(where.render(config)).append("\n");
        }

        // The projection is written unconditionally and must be non-null.
        sb.append(withClause.render(config)).append("\n");
        sb.append(returnClause.render(config));


        return sb.toString();
    }


    @Override
    public String toString() {
        return toCypher(QueryParams.defaults());
    }
}
