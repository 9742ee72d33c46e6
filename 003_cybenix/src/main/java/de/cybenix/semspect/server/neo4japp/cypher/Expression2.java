/*
 * Base for expressions that render through render2; the default render forwards to it, and collect
 * and count wrap this expression in aggregates.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public interface Expression2 extends Operand {

    String render2(QueryParams params);

    @Override
    default String render(QueryParams params) {
        return render2(params);
    }

    default CollectAggregate collect() {
        return new CollectAggregate(this);
    }

    default CountAggregate count() {
        return new CountAggregate(this);
    }
}
