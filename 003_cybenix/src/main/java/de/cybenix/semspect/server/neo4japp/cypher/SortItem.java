package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * A sort key for ORDER BY. ASCENDING renders the expression alone, and any other direction, null
 * included, appends " DESC". For example, n ascending gives "n" and n descending gives "n DESC".
 */
public class SortItem implements Expression2 {

    private final Expression variable;
    private final OrderByDirection direction;

    SortItem(Expression variable, OrderByDirection direction) {
        this.variable = variable;
        this.direction = direction;
    }

    @Override
    public String render2(QueryParams config) {

        String dir = direction == OrderByDirection.ASCENDING ? "" : " DESC";
        return variable.render(config) + dir;
    }
}
