/*
 * Produces the clause parts that sort matched nodes by the values reached through a relation,
 * split into the match parts and filter parts of a QueryParts. When unwind is set, values are
 * first unwound and reduced per node to one minimum or maximum, so a node with several values gets
 * a single sort key. Otherwise the relation itself is sorted on. Both forms sort by whether the
 * key is null before sorting by the key, which keeps null rows together at one end.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.neo4japp.db.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.db.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.db.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.db.cypher.NodeVariable;
import de.cybenix.semspect.server.neo4japp.db.cypher.Relation;
import de.cybenix.semspect.server.neo4japp.db.cypher.Variable;

import javax.annotation.Nullable;

import org.tinylog.Logger;

class OrderByClauseBuilder {

    private final CypherFactory builder;
    private final NodeVariable matchNode;
    private final Relation relation;
    private final OrderByDirection direction;
    private final boolean unwind;
    private final Variable sortKey;

    OrderByClauseBuilder(final CypherFactory builder,
                         final NodeVariable matchNode,
                         final Relation relation,
                         final OrderByDirection direction,
                         final boolean unwind,
                         @Nullable Variable sortKey) {
        this.builder = builder;
        this.matchNode = matchNode;
        this.relation = relation;
        this.direction = direction;
        this.unwind = unwind;
        this.sortKey = sortKey;
    }

    /**
     * Constructs the order by parts that sort this builder's corresponding request result
     * matches in the desired order.
     *
     * @return the order by clause parts.
     */
    public QueryParts createOrderBy() {
        if (unwind) {
            Logger.debug("creating ORDER BY with unwind");
            return createUnwindOrderBy();
        } else {
            Logger.debug("creating ORDER BY without unwind");
            return createSimpleOrderBy();
        }
    }

    public QueryParts createUnwindOrderBy() {
        final var parts = new QueryParts();
        final var orderByUnwindVar = builder.variable("order_by_unwind");
        // The CASE gives a one-element list holding an empty value when its WHEN condition holds,
        // and the relation otherwise; UNWIND turns each element into a row bound to
        // order_by_unwind.
        parts.matches.add(builder.unwind(
                (Expression) builder.caseOf(
                        builder.when(
                                builder.compare(relation, builder.nullValue()),
                                builder.isNotNull(relation)),
                        builder.listOf(builder.emptyValue()),
                        relation
                ),
                orderByUnwindVar));

        // Ascending sorts each node by its smallest value and descending by its largest; for
        // values 3 and 7 that is 3 and 7 respectively.
        final Expression minMaxAggregation = switch (direction) {
            case ASCENDING -> builder.min(orderByUnwindVar);
            case DESCENDING -> builder.max(orderByUnwindVar);
        };
        final var minMaxVar = builder.variable("min_max_value");
        // Aggregating per matchNode, with sortKey carried along, collapses the unwound rows back
        // to one row per node with its min_max_value.
        final ExpressionList orderByMatch = (ExpressionList) builder.aggregate(
                matchNode,
                builder.alias(minMaxAggregation, minMaxVar)
        )
                .and(sortKey);
        parts.matches.add(builder.with(new Expression[]{orderByMatch}));

        // The first sort key separates rows with and without a min_max_value, using the opposite
        // of the requested direction; the second sorts by the value itself.
        parts.filters.add(builder.orderBy(
                builder.sortBy(
                builder.isNotNull(minMaxVar),
                direction.getOppositeDirection()),
                builder.sortBy(
                        minMaxVar, direction)
        ));
        return parts;
    }

    /**
     * No WITH or UNWIND is needed here, so only the filter parts are filled.
     */
    public QueryParts createSimpleOrderBy() {
        final var parts = new QueryParts();
        // Single value case: sort directly by the relation.
        parts.filters.add(builder.orderBy(
                builder.sortBy(
                builder.isNotNull(relation),
                direction.getOppositeDirection()
                        ),
                builder.sortBy(
                        relation, direction)));
        return parts;
    }

}
