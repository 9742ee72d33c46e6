/*
 * Turns a path query into Cypher that returns the requested dossier property values along the
 * path's relationship, and reads the rows back as DossierColumn objects. buildQuery assembles
 * every query. findDossiers, countDossiers and describe differ only in how columns are named and
 * in whether a data query or a count query is built. The alias-to-property map built alongside
 * lets toDirection turn each row back into property values, and the RELATION column also sets the
 * row's direction.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.query.NodeQuery;
import de.cybenix.semspect.server.core.model.query.PathQuery;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.util.LabelMap;
import de.cybenix.semspect.server.core.util.TypeConverters;
import de.cybenix.semspect.server.core.support.SizeOrderedList;
import de.cybenix.semspect.server.core.id.SequenceIdGenerator;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.database.QueryStreams;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryBuilder;
import de.cybenix.semspect.server.neo4japp.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class ConnectionQueryBuilder implements ConnectionLookup {

    /**
     * Shared by every instance; it turns each raw column value into the SizeOrderedList that
     * DossierColumn.addAll takes.
     */
    private static final ValueListConverter converter = new ValueListConverter();

    private final GraphDatabase database;
    private final DossierPropertyStore dossierPropertyStore;
    private final CypherQueryService queryService;

    private ConnectionQueryBuilder(GraphDatabase database, DossierPropertyStore dossierPropertyStore, CypherQueryService queryService) {
        this.database = database;
        this.dossierPropertyStore = dossierPropertyStore;
        this.queryService = queryService;
    }

    public static ConnectionQueryBuilder create(GraphDatabase database, DossierPropertyStore dossierPropertyStore,
                                                CypherQueryService queryService) {
        return new ConnectionQueryBuilder(database, dossierPropertyStore, queryService);
    }

    @Override
    public Stream<DossierColumn> findDossiers(PathQuery target) {
        // A fresh generator per call keeps aliases unique within this query; the alias map is the
        // only link from result columns back to properties.
        final SequenceIdGenerator idGenerator = SequenceIdGenerator.of("prop_");
        final QueryResult queryResult = buildQuery(false, target, p -> idGenerator.generate((Void) null).asString());
        // Alias of the RELATION column, or null when RELATION was not requested. With null,
        // toDirection treats every row as OUTGOING.
        final String relationAlias = queryResult.findRelationProperty().orElse(null);
        // The stream is returned open, so the caller owns its closing, unlike countDossiers, which
        // closes its own.
        return QueryStreams.streamQuery(database, queryResult.clauses)
                .map(LabelMap::new)
                .map(map -> toDirection(map, queryResult.propertyMap, relationAlias));
    }

    @Override
    public Long countDossiers(Edge from, Set<DossierProperty> countGroup) {
        final SequenceIdGenerator idGenerator = SequenceIdGenerator.of("prop_");
        // A default node query with this edge as its path and the count group as its properties
        // reuses the same column building as a data query.
        final QueryResult queryResult = buildQuery(true, NodeQuery.createDefault().setPath(from).setProperties(countGroup),
                p -> idGenerator.generate((Void) null).asString());
        try (Stream<Map<String, Object>> stream = QueryStreams.streamQuery(database, queryResult.clauses)) {
            // Only the first row's count column is read, as a Long. The stream is closed by
            // try-with-resources, and a result with no row ends in a bare RuntimeException.
            return stream.findFirst()
                    .map(record -> record.get("count"))
                    .map(TypeConverters::asLong)
                    .orElseThrow(RuntimeException::new);
        }
    }

    @Override
    public String describe(PathQuery target) {
        // Display names from the property store replace generated aliases, so the rendered text is
        // readable; nothing is run.
        return buildQuery(false, target, dossierPropertyStore::nameOf).clauses.renderInContext();
    }

    /**
     * Both query kinds start the same way: a builder rooted at the path's origin node, marked
     * optional and distinct, plus the path's relationship pattern. countQuery picks the tail.
     * Aliases from nameProvider are the keys of propertyMap, so if two properties got one alias,
     * only the later one would be kept.
     */
    private QueryResult buildQuery(boolean countQuery, PathQuery model, Function<DossierProperty, String> nameProvider) {
        final QueryBuilder builder = queryService.builderFor(model.getPath().getOriginNode());
        // the relation and both its ends are in the answer: they are carried to the columns that read them
        builder.markOptional();
        builder.markDistinct();
        final ClauseList clauses = builder.build();
        final CypherFactory factory = builder.getFactory();
        final RelationshipPattern typePattern = builder.relationshipFor(model.getPath());
        final Map<String, DossierProperty> propertyMap = CollectionUtils.newMap();

        final ExpressionList returnProperties = factory.expressionList();
        QuotedName orderByAlias = null;
        // Repeated definitions collapse: definitions for A, A and B give two columns and two map
        // entries.
        for (DossierProperty property : model.getDefinitions().stream().map(DossierEntry::getProperty).distinct().toList()) {
            // If the order-by property is not among the definitions, no alias is recorded and the
            // data query is refused further down.
            boolean isOrderProperty = model.hasOrderBy() && property.equals(model.getOrderBy().orElseThrow(ServerException::new).getProperty());
            final String valueAlias = nameProvider.apply(property);
            propertyMap.put(valueAlias, property);
            AliasedExpression value = DirectionPatterns.buildAliasedPattern(property, typePattern, valueAlias, factory, dossierPropertyStore);
            if (isOrderProperty) {
                Logger.debug("Order by AS {}", valueAlias);
                orderByAlias = factory.identifier(valueAlias);
            }
            returnProperties.add(value);
        }

        if (countQuery) {
            Logger.debug("Building count query. Ignoring skip, order by and limit");
            // Counting over the distinct projection of the property columns counts distinct value
            // combinations, not matched paths; order, skip and limit do not apply.
            clauses.add(factory.withDistinct(returnProperties));
            clauses.add(factory.returnValue(factory.count(factory.asterisk()).alias("count")));
        } else {
            Logger.debug("Building data query. Don't ignore skip, order by and limit");
            clauses.add(factory.returnDistinct(returnProperties));
            if (model.hasOrderBy()) {
                // Ordering needs a returned column to sort on, hence the ServerException when none
                // matched.
                if (orderByAlias == null) {
                    throw new ServerException();
                }
                clauses.add(factory.sortItems(factory.sortItem(orderByAlias, model.getOrderDirection().orElseThrow(ServerException::new))));
            }
            // SKIP is always added; LIMIT is added only for a positive limit, so 0 returns every
            // row after the offset.
            clauses.add(factory.skipClause(model.getOffset()));
            clauses.addIf(model.getLimit() > 0, factory.limitClause(model.getLimit()));
        }
        return new QueryResult(clauses, propertyMap);
    }

    /**
     * With a relation alias, the raw relation string is parsed into a name and a Direction. The
     * direction goes into the column itself, and the name is stored under RELATION.
     */
    private static DossierColumn toDirection(LabelMap<String> map, Map<String, DossierProperty> properties, @Nullable String directionProperty) {
        final DossierColumn dossierDirection;
        if (directionProperty == null) {
            dossierDirection = new DossierColumn(Direction.OUTGOING, null, null, null);
        } else {
            final Pair<String, Direction> pair = DirectionPatterns.parseDirection(map.asString(directionProperty));
            dossierDirection = new DossierColumn(pair.value(), null, null, null);
            dossierDirection.add(ConnectionDossierPropertyId.RELATION, pair.key());
        }

        // The relation column is skipped here because it was already handled above, so its raw value
        // is not added a second time.
        properties.entrySet().stream()
                .filter(entry -> !Objects.equals(directionProperty, entry.getKey()))
                .forEach(entry -> {
                    // The cast requires the converter to return a SizeOrderedList for each column
                    // value.
                    final SizeOrderedList values = (SizeOrderedList) converter.dispatch(map.get(entry.getKey()));
                    dossierDirection.addAll(entry.getValue(), values);
                });
        return dossierDirection;
    }
}
