/*
 * Turns connection requests into Cypher clause trees and runs them against the graph. The result
 * is a stream of connection dossiers, a single match count, or the query text. All three entry
 * points go through buildQuery. It starts from the clauses the clause factory builds for the
 * request filter and adds one named projection per requested property. It then ends in either a
 * count or a paged, optionally ordered, distinct return. The map from variable name to property
 * definition that buildQuery returns is what lets each result row be turned back into a dossier,
 * with the connection property parsed for its direction.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.dossier.ConnectionDossier;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.filter.ConnectionFilter;
import de.cybenix.semspect.server.core.model.request.ConnectionRequest;
import de.cybenix.semspect.server.core.model.request.ConnectionRequestBuilder;
import de.cybenix.semspect.server.core.service.dossier.query.ConnectionQueryService;
import de.cybenix.semspect.server.core.service.dossier.query.PropertyNameMapper;
import de.cybenix.semspect.server.core.util.PropertyValue;
import de.cybenix.semspect.server.core.util.naming.NameGenerator;
import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.semspect.server.neo4japp.db.QueryExecutor;
import de.cybenix.semspect.server.neo4japp.db.ResultRow;
import de.cybenix.semspect.server.neo4japp.db.ValueUtils;
import de.cybenix.semspect.server.neo4japp.db.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.db.cypher.Variable;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.ClauseFactory;
import de.cybenix.utils.common.Maps;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class ConnectionQueryBuilder implements ConnectionQueryService {
    /**
     * Shared by all instances; converts each raw column value into the value that is then cast to
     * PropertyValue and set on the dossier.
     */
    private static final CypherValueConverter valueConverter =
            new CypherValueConverter();

    private final Database graph;
    private final PropertyNameMapper propertyMapper;
    private final ClauseFactory queryBuilder;

    private ConnectionQueryBuilder(final Database graph,
                                   final PropertyNameMapper propertyMapper,
                                   final ClauseFactory queryBuilder) {
        this.graph = graph;
        this.propertyMapper = propertyMapper;
        this.queryBuilder = queryBuilder;
    }

    public static ConnectionQueryBuilder create(final Database graph,
                                                final PropertyNameMapper propertyMapper,
                                                final ClauseFactory queryBuilder) {
        return new ConnectionQueryBuilder(graph, propertyMapper, queryBuilder);
    }

    @Override
    public Stream<ConnectionDossier> query(final ConnectionRequest filter) {
        // Executed queries use generated names, so column names do not depend on how property ids
        // map to readable names; a fresh generator per call gives this query its own sequence of
        // names.
        final var generator = NameGenerator.withPrefix("prop_");
        final var query = buildQuery(false, filter, i -> generator.next(null).value());

        // Null when no requested property is the connection property; buildConnectionDossier then
        // falls back to its default direction.
        final var connectionKey = query.findConnectionKey().orElse(null);
        // Each record is wrapped in a ResultRow and read back through the variable-name map
        // recorded by buildQuery.
        return QueryExecutor.execute(graph, query.clauses)
                .map(ResultRow::new)
                .map(row -> buildConnectionDossier(row, query.propertyDefinitions, connectionKey));
    }

    @Override
    public Long count(final ConnectionFilter filter, final Set<DossierDefinitionIds> properties)
    {
        final var generator = NameGenerator.withPrefix("prop_");

        // The count reuses buildQuery with onlyCount set, wrapping filter and properties into a
        // request; the properties matter because each adds a projection, and the count is taken
        // over the distinct rows of those projections.
        final var query = buildQuery(true, ConnectionRequestBuilder.builder().filter(filter).properties(properties), i -> generator.next(null).value());

        // Try-with-resources closes the result stream once the single count row has been read; if
        // no row comes back, a RuntimeException is thrown.
        try (var stream = QueryExecutor.execute(graph, query.clauses)) {

            return stream.findFirst()
                    .map(record -> record.get("count"))
                    .map(ValueUtils::toLong)
                    .orElseThrow(RuntimeException::new);
        }
    }

    @Override
    public String toQueryString(final ConnectionRequest filter) {
        // Uses propertyMapper names instead of generated ones so the printed query is readable;
        // its variable names therefore differ from the executed query.
        return buildQuery(false, filter, propertyMapper::toName).clauses.toQueryString();
    }

    // TODO: Connection query builder - in the long run this logic should probably be merged into a more generic class as it has way more in common with the NodeDetailsQueryBuilder than with anything else.

    private ConnectionQuery buildQuery(final boolean onlyCount, final ConnectionRequest request, final Function<DossierDefinitionIds, String> varNameGenerator) {
        // 1. Find all nodes that match the request criteria
        final var buildResult = queryBuilder.build(request.getFilter());
        final var clauses = buildResult.getClauses();
        // From here on queryBuilder is the factory returned with this build, which shadows the
        // field of the same name; only the build call above uses the field.
        final var queryBuilder = buildResult.getFactory();
        // Each property projection is built relative to this connection variable of the filter.
        final var nodeVar = buildResult.getConnectionVariable(request.getFilter());
        final Map<String, DossierDefinitionIds> propertyVariables = Maps.create();

        Variable orderByVariable = null;

        var propertyMatchQuery = queryBuilder.items(new Expression[0]);
        // Ids are de-duplicated and sorted, so each property gets exactly one variable and names
        // are assigned in a stable order; an id requested twice still yields a single column.
        for (var definition : request.getProperties().stream().map(PropertyDefinition::getId).distinct().sorted().toList()) {
            // If the request is ordered but carries no order-by, this throws
            // UnsupportedQueryException before any clause is added.
            final boolean isOrderByProperty = request.isOrdered() && definition.equals(request.getOrderBy().orElseThrow(UnsupportedQueryException::new).getProperty());
            // TODO alternatively choose NON COLLECTING aggregation for list properties
            final String variableName = varNameGenerator.apply(definition);
            // Recording the name here is what lets buildConnectionDossier find this property's
            // column in each row.
            propertyVariables.put(variableName, definition);
            var optionalPropertyCondition = RelationHelper.buildNamedQuery(definition, nodeVar, variableName, queryBuilder, propertyMapper);
            if (isOrderByProperty) {
                Logger.debug("Order by AS {}", variableName);
                // Ordering uses the projected variable, so the order-by property must be one of
                // the requested properties; otherwise orderByVariable stays null and the data
                // query throws UnsupportedQueryException.
                orderByVariable = queryBuilder.variable(variableName);
            }

            propertyMatchQuery.add(optionalPropertyCondition);
        }
        if (onlyCount) {
            // Build count query
            // Skip, order by and limit are ignored.
            Logger.debug("Building count query. Ignoring skip, order by and limit");
            // Count query: projects the distinct property rows, then returns the count of all rows
            // as "count", which the count method reads; skip, order and limit are left out so the
            // total is unpaged.
            clauses.add(queryBuilder.project((Expression) queryBuilder.distinct(propertyMatchQuery)));
            clauses.add(queryBuilder.returningValue(queryBuilder.count(queryBuilder.all()).as("count")));
        } else {
            Logger.debug("Building data query. Don't ignore skip, order by and limit");
            // Data query: a distinct return of all property projections, followed by optional
            // ordering and paging.
            clauses.add(queryBuilder.returnDistinct(propertyMatchQuery));

            if (request.isOrdered()) {
                // Reached when the ordering property was not among the requested properties.
                if (orderByVariable == null) {
                    throw new UnsupportedQueryException();
                }

                clauses.add(queryBuilder.orderBy(queryBuilder.sortBy(orderByVariable, request.getOrderDirection().orElseThrow(UnsupportedQueryException::new))));

            }

            // Apply pagination

            clauses.add(queryBuilder.skip(request.getSkip()));
            // A limit of zero or below adds no LIMIT clause, so every row after the skip is
            // returned; SKIP itself is always added.
            clauses.addIf(request.getLimit() > 0,
                    queryBuilder.limit(request.getLimit()));
        }
        return new ConnectionQuery(clauses, propertyVariables);

    }



    /**
     * Builds one dossier per row. The direction comes from the connection column when there is
     * one, otherwise OUTGOING is used, and every other column is converted and set under its
     * property definition.
     */
    private static ConnectionDossier buildConnectionDossier(final ResultRow<String> row,
                                                            final Map<String, DossierDefinitionIds> propertyDefs,
                                                            @Nullable final String connectionKey) {
        final ConnectionDossier dossier;
        if (connectionKey == null) {
            // create dossier with default direction

            dossier = new ConnectionDossier(Direction.OUTGOING, null, null, null);
        } else {

            // parseDirection yields a pair: the first element is the connection value stored on
            // the dossier, the second is the direction.
            final var valueRelationPair = RelationHelper.parseDirection(row.getValue(connectionKey));

            dossier = new ConnectionDossier(
                    (Direction) valueRelationPair.getSecond(),
                    null,
                    null,
                    null
            );
            dossier.setProperty(ConnectionDossierPropertyId.CONNECTION, valueRelationPair.getFirst());
        }
        // The connection column is skipped because it was already set in parsed form; with a null
        // key Objects.equals never matches, so every column is converted.
        propertyDefs.entrySet().stream()
                .filter(entry -> !Objects.equals(connectionKey, entry.getKey()))
                .forEach(entry -> {
                    final var value = (PropertyValue) valueConverter.convert(row.get(entry.getKey()));
                    dossier.setProperty(entry.getValue(), value);
                });
        return dossier;
    }

}
