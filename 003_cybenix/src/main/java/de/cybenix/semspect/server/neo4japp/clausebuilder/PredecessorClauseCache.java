/*
 * Remembers, under four fixed keys, the aliased Cypher expressions for predecessor ids,
 * predecessor count, predecessor and relationship, so later clauses can refer to them by alias.
 * Each builder method creates the expression, stores it, replacing any earlier one under that key,
 * and returns a result. Each getter returns the stored alias name, or an empty Optional until its
 * builder has run.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.neo4japp.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Caches the aliased expressions that recur when building a predecessor count expression.
 */
class PredecessorClauseCache {
    private final CypherFactory factory;
    /**
     * Keyed by the string constants used below: one entry per kind, and the last write wins.
     */
    private final Map<String, AliasedExpression> cache = CollectionUtils.newMap();

    PredecessorClauseCache(final CypherFactory factory) {
        this.factory = factory;
    }

    public Optional<Expression> getPredecessorIds() {
        return cached("PREDECESSOR_IDS");
    }


    /**
     * Collects the distinct ids of the predecessor into a list aliased as the given column.
     */
    Expression predecessorIdsOf(final NodePattern predecessor, final QuotedName column) {
        return put("PREDECESSOR_IDS",
                   () -> factory.collectAggregate(factory.distinctValue(factory.idOf(predecessor)))
                                .alias(column)
        );
    }

    Optional<Expression> getPredecessorCount() {
        return cached("PREDECESSOR_COUNT");
    }

    /**
     * Counts distinct predecessor nodes under the given column name.
     */
    Expression predecessorCountOf(final NodePattern predecessor, final QuotedName column) {
        return put("PREDECESSOR_COUNT",
                   () -> factory.count(factory.distinctValue(predecessor)).alias(column)
        );
    }


    Optional<Expression> getPredecessor() {
        return cached("PREDECESSOR");
    }

    /**
     * Caches the pattern aliased to its own variable but returns the bare pattern, so callers use
     * the node directly while the getter yields its variable name.
     */
    Expression predecessorOf(final NodePattern predecessor) {
        put("PREDECESSOR", () -> factory.aliased(predecessor, predecessor.requireVariable()));
        return predecessor;
    }

    Optional<Expression> getRelationship() {
        return cached("RELATIONSHIP");
    }


    /**
     * Like predecessorOf: caches the relationship aliased to its own variable and returns the bare
     * pattern.
     */
    Expression relationshipOf(final RelationshipPattern relation) {
        put("RELATIONSHIP", () -> factory.aliased(relation, relation.variableName()));
        return relation;
    }

    private Expression put(final String id, final Supplier<AliasedExpression> value) {
        AliasedExpression collect = value.get();
        cache.put(id, collect);
        return collect;
    }

    private Optional<Expression> cached(final String id) {
        return Optional.ofNullable(cache.get(id)).map(AliasedExpression::getAlias);
    }

}
