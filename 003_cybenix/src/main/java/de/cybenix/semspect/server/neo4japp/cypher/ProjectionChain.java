package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A sequence of projection clauses rendered one per line. It is itself a projection clause, so
 * chains can be nested. The constructor accepts only WITH clauses, but add can append any
 * projection clause.
 */
public class ProjectionChain extends ElementList<ProjectionChain, ProjectionClause> implements
        ProjectionClause {

    ProjectionChain(WithClause... clauses) {
        super(Arrays.asList(clauses));
    }

    @Override
    public String render(QueryParams config) {
        return getElements().stream()
                .map(g -> g.render(config))
                .collect(Collectors.joining("\n"));
    }

    @Override
    protected ProjectionChain self() {
        return this;
    }
}
