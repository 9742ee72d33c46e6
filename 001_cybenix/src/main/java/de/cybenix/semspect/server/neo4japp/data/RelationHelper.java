/*
 * Static helpers that build Cypher expressions from dossier definitions and that encode and decode
 * relationship directions. Every query-building path ends in buildFilteredQuery, which runs a
 * fresh QueryBuilderVisitor over the definition ids from a given start element; the named variants
 * alias the result. buildPatterns turns an order-by spec into match and filter clauses via
 * OrderByClauseBuilder, after checking whether the sorted attribute may be an array. The arrow
 * constants are shared with QueryBuilderVisitor, which appends them to relationship types, and
 * parseDirection strips them off again.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.AttributeTerm;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.core.model.dossier.definition.OrderByDefinition;
import de.cybenix.semspect.server.core.model.querymodel.OrderBySpec;
import de.cybenix.semspect.server.core.service.dossier.query.ConnectionPropertyResolver;
import de.cybenix.semspect.server.neo4japp.cypher.ast.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.ast.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.ast.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ast.FilterExpression;
import de.cybenix.semspect.server.neo4japp.cypher.ast.GraphElement;
import de.cybenix.semspect.server.neo4japp.cypher.ast.NodeElement;
import de.cybenix.utils.common.tuple.Pair;

import javax.annotation.Nullable;

public class RelationHelper {

    /**
     * Each arrow starts with a space, so parsing needs it set apart from the name: "KNOWS ->"
     * parses, "KNOWS->" throws.
     */
    public static final String OUTGOING_ARROW = " ->";
    public static final String INCOMING_ARROW = " <-";
    public static final String BIDIRECTIONAL_ARROW = " <->";

    public static QueryParts buildPatterns(CypherFactory builder, NodeElement node,
                                           OrderBySpec descriptor,
                                           @Nullable FilterExpression filter,
                                           ConnectionPropertyResolver propertyMapper) {

        // Without an order-by there is nothing to match or filter, so empty clause lists are
        // returned.
        if(!descriptor.hasOrderBy()) {
            return new QueryParts();
        }
        // Once an order-by is declared, a missing definition or direction is an error, not a
        // default.
        OrderByDefinition definition = descriptor.getOrderByDefinition().orElseThrow(UnsupportedQueryException::new);
        OrderByDirection direction = descriptor.getOrderByDirection().orElseThrow(UnsupportedQueryException::new);

        // The sort expression is built from the given node and uses the caller's filter, which may
        // be null.
        Expression filteredQuery = buildFilteredQuery(definition.getExpression(), node, builder, filter, propertyMapper);
        AttributeTerm term = definition.getAttributeTerm();
        // The array flag goes to the clause builder along with the expression, the direction and
        // the filter.
        boolean isArrayAttribute = hasArrayAttribute(term);

        OrderByClauseBuilder orderByClauseBuilder = new OrderByClauseBuilder(builder, node, filteredQuery, direction, isArrayAttribute, filter);
        return orderByClauseBuilder.createOrderBy();
    }

    static boolean hasArrayAttribute(AttributeTerm term) {
        return containsArray(term);
    }

    public static boolean containsArray(AttributeTerm term) {
        // A new checker on each call. Undefined attribute types count as arrays here but not as
        // vectors in containsVector.
        return term.accept(new ArrayTypeChecker());
    }
    public static boolean containsVector(AttributeTerm term) {
        return term.accept(new VectorTypeChecker());
    }

    public static AliasedExpression buildNamedQuery(DossierDefinitionIds ids,
                                     GraphElement start,
                                     String returnAlias,
                                     CypherFactory builder,
                                     ConnectionPropertyResolver propertyMapper) {
        // Unfiltered variant; a filter definition inside ids then throws
        // UnsupportedQueryException.
        return buildNamedFilteredQuery(ids,
                start,
                returnAlias,
                builder,
                null,
                propertyMapper);
    }

    public static Expression buildQuery(DossierDefinitionIds ids,
                                      GraphElement start,
                                      CypherFactory builder,
                                      ConnectionPropertyResolver propertyMapper) {
        // Unfiltered and unaliased, the form the visitor uses when it recurses into relation ends.
        return buildFilteredQuery(ids, start, builder, null, propertyMapper);
    }

    public static AliasedExpression buildNamedFilteredQuery(DossierDefinitionIds ids,
                                             GraphElement start,
                                             String returnAlias,
                                             CypherFactory builder,
                                             @Nullable FilterExpression filter,
                                             ConnectionPropertyResolver propertyMapper) {
        // The filtered expression is built first and then put under returnAlias.
        return builder.alias(buildFilteredQuery(ids,
                start,
                builder,
                filter,
                propertyMapper),
                returnAlias);
    }

    public static Expression buildFilteredQuery(DossierDefinitionIds ids,
                                       GraphElement start,
                                       CypherFactory builder,
                                       @Nullable FilterExpression filter,
                                             ConnectionPropertyResolver propertyMapper) {
        // A new visitor on each call, because a visitor is bound to one start element and one
        // filter.
        QueryBuilderVisitor visitor = new QueryBuilderVisitor(builder, start, filter, propertyMapper);
        return visitor.visitJoin(ids);
    }

    public static Pair<String, Direction> parseDirection(String name) {

        // Suffixes are tried as bidirectional, outgoing and then incoming, and the matched
        // suffix's length is cut off. "KNOWS <->" gives ("KNOWS", BIDIRECTIONAL); "KNOWS <-" gives
        // ("KNOWS", INCOMING).
        if (name.endsWith(BIDIRECTIONAL_ARROW)) {
            String cleanName = name.substring(0, name.length() - BIDIRECTIONAL_ARROW.length());
            return Pair.of(cleanName, Direction.BIDIRECTIONAL);
        }

        if (name.endsWith(OUTGOING_ARROW)) {
            String cleanName = name.substring(0, name.length() - OUTGOING_ARROW.length());
            return Pair.of(cleanName, Direction.OUTGOING);
        }

        if (name.endsWith(INCOMING_ARROW)) {
            String cleanName = name.substring(0, name.length() - INCOMING_ARROW.length());
            return Pair.of(cleanName, Direction.INCOMING);
        }
        // A name without one of the three suffixes is rejected.
        throw new UnsupportedQueryException("Unable to parse direction from string " + name);
    }
}
