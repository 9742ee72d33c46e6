/*
 * Builds the ordering part of a node query for one sort value: clauses that run before RETURN, and
 * sort items placed after it. With unwind, the value is treated as a list and reduced to one sort
 * key per node; without it, the value is sorted directly.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.Expression2;

import javax.annotation.Nullable;

import org.tinylog.Logger;

class OrderByClauseBuilder {

    private final CypherFactory factory;
    private final NodePattern node;
    private final Expression2 value;

    private final OrderByDirection direction;
    private final boolean unwind;
    private final QuotedName predecessorCount;


    OrderByClauseBuilder(CypherFactory factory, NodePattern node, Expression2 value, OrderByDirection direction,
                         boolean unwind, @Nullable QuotedName predecessorCount) {
        this.factory = factory;
        this.node = node;
        this.value = value;
        this.direction = direction;
        this.unwind = unwind;
        this.predecessorCount = predecessorCount;
    }

    public QueryClauses build() {
        if (unwind) {
            Logger.debug("creating ORDER BY with unwind");
            return withUnwind();
        } else {
            Logger.debug("creating ORDER BY without unwind");
            return withoutUnwind();
        }
    }


    public QueryClauses withUnwind() {
        final QueryClauses clauses = new QueryClauses();

        final QuotedName unwindIdentifier = factory.identifier("order_by_unwind");
        // UNWIND (CASE a.age  WHEN NULL THEN [NULL] ELSE a.age)
        // UNWIND (CASE a.age  WHEN [] THEN [NULL] ELSE a.age)
        final Expression unwindStatement = factory.caseExpression(
                factory.orPredicate(
                        factory.equalsPredicate(value, factory.emptyCollection()),
                        factory.isNullExpression(value)
                ),
                factory.singletonCollection(factory.nullLiteral()),
                value
        );
        // Empty and null lists become [NULL], so UNWIND still gives each node one row instead of
        // dropping it, which an empty list would otherwise do.
        clauses.clauses.add(factory.unwind(unwindStatement, unwindIdentifier));

        // Ascending sorts each node by its smallest value and descending by its largest.
        final Expression distinctCollect;
        // Only ASCENDING and DESCENDING are handled; any other direction throws ServerException.
        switch (direction) {
            case ASCENDING:
                distinctCollect = factory.min(unwindIdentifier);
                break;
            case DESCENDING:
                distinctCollect = factory.max(unwindIdentifier);
                break;
            default:
                throw new ServerException();
        }

        final QuotedName minMaxIdentifier = factory.identifier("min_max_value");
        // The grouping keeps the node, its min or max as min_max_value, and the predecessor count
        // alias when one is given, so that alias stays available after grouping.
        final ExpressionList collectGroup = factory.expressionList(node, factory.aliased(distinctCollect, minMaxIdentifier)).addIfNonNull(predecessorCount);

        clauses.clauses.add(factory.groupBy(collectGroup));
        // The first key sorts the null test opposite to the direction, so null and non-null keys
        // form separate blocks, and the second key orders values within them. A node whose list
        // was empty or null gets a null key through its [NULL] row.
        clauses.orderBy.add(factory.sortItems(factory.sortItem(factory.isNullExpression(minMaxIdentifier), direction.getOppositeDirection()), factory.sortItem(minMaxIdentifier, direction)));
        return clauses;
    }

    // ORDER BY sort_dossier IS NULL ASC, sort_dossier DESC
    public QueryClauses withoutUnwind() {
        // No clauses are needed before RETURN; only the two sort keys on the value itself are
        // emitted.
        final QueryClauses clauses = new QueryClauses();
        clauses.orderBy.add(factory.sortItems(
                factory.sortItem(factory.isNullExpression(value), direction.getOppositeDirection()),
                factory.sortItem(value, direction)
        ));
        return clauses;
    }
}
