/*
 * An ORDER BY clause over sort items, each rendered and joined with ", ". Example: items n
 * ascending and m descending give "ORDER BY n, m DESC".
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Collection;
import java.util.stream.Collectors;

public class OrderByClause extends ElementList<OrderByClause, SortItem> implements Renderable2 {

    OrderByClause(Collection collection) {
        super(collection);
    }

    @Override
    public String render(QueryParams config) {
        return "ORDER BY " +
                getElements().stream()
                        .map(s -> s.render2(config))
                        .collect(Collectors.joining(", "));
    }

    @Override
    protected OrderByClause self() {
        return this;
    }
}
