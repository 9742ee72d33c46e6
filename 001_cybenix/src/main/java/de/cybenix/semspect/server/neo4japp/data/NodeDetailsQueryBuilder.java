/*
 * Builds and runs Cypher queries that fetch details for the nodes matched by a request filter,
 * returning one NodeDossier per result row with its categories and requested properties.
 * buildQuery starts from the clauses the clause factory produces for the filter. It then adds one
 * named projection per property, an optional labels column, the match and filter parts from
 * RelationHelper, the RETURN, and paging. query executes it with generated column names and labels
 * included, mapping each row back through the column-to-property map. toQueryString builds the
 * same shape with readable names and no labels column, for display.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.model.dossier.NodeDossier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.request.NodeDetailsRequest;
import de.cybenix.semspect.server.core.service.dossier.mapping.CategoryMapper;
import de.cybenix.semspect.server.core.service.dossier.query.NodeDetailsQueryService;
import de.cybenix.semspect.server.core.service.dossier.query.PropertyNameMapper;
import de.cybenix.semspect.server.core.util.PropertyValue;
import de.cybenix.semspect.server.core.util.naming.NameGenerator;
import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.semspect.server.neo4japp.db.QueryExecutor;
import de.cybenix.semspect.server.neo4japp.db.ResultRow;
import de.cybenix.semspect.server.neo4japp.db.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.ClauseFactory;
import de.cybenix.utils.common.Maps;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public class NodeDetailsQueryBuilder implements NodeDetailsQueryService {
    /**
     * Shared converter that turns each raw column value into the value set on the dossier.
     */
    private static final CypherValueConverter valueConverter =
            new CypherValueConverter();
    private final Database graph;
    private final CategoryMapper categoryMapper;
    private final PropertyNameMapper propertyMapper;
    private final ClauseFactory clauseFactory;

    /**
     * @param clauseFactory Factory to translate the entity filter into cypher
     */
    private NodeDetailsQueryBuilder(final Database graph, final CategoryMapper categoryMapper, final PropertyNameMapper propertyMapper, final ClauseFactory clauseFactory) {
        this.graph = graph;
        this.categoryMapper = categoryMapper;
        this.propertyMapper = propertyMapper;
        this.clauseFactory = clauseFactory;
    }

    public static NodeDetailsQueryBuilder create(final Database graph, final CategoryMapper categoryMapper, final PropertyNameMapper propertyMapper, final ClauseFactory clauseFactory) {
        return new NodeDetailsQueryBuilder(graph, categoryMapper, propertyMapper, clauseFactory);
    }

    /**
     * Executes the constructed query
     * @return a stream of dossiers, where each stream element corresponds to one
     * node that matched the request.
     */
    @Override
    public Stream<NodeDossier> query(final NodeDetailsRequest request) {
        // A fresh generator per call gives this query its own sequence of property_ names.
        final var suffixGenerator = NameGenerator.withPrefix("property_");
        // fetchLabels must be true here, because each row's categories are read from the labels
        // column.
        final var query = buildQuery(request, true, i -> suffixGenerator.next(null).value());

        return QueryExecutor.execute(graph, query.clauses)
                .map(ResultRow::new)
                .map(row -> {
                    // Transcribe the cql row to a dossier
                    final var dossier = new NodeDossier()
                            .withCategories(row.getMapped("labels", String.class, categoryMapper::toCategory));
                    addProperties(dossier, row, query.propertyDefinitions);
                    return dossier;
                });

    }

    /**
     * Each map key is a column name in the row, and its converted value is stored under the mapped
     * definition; an empty map leaves the dossier without properties.
     */
    public void addProperties(final NodeDossier dossier, final ResultRow<String> row, final Map<String, DossierDefinitionIds> propertyDefinitionMap) {
        for (final var entry : propertyDefinitionMap.entrySet()) {
            final var value = (PropertyValue) valueConverter.convert(row.get(entry.getKey()));
            dossier.setProperty(entry.getValue(), value);
        }
    }

    /**
     * Returns a string representation of the query that would be executed when
     * calling {@link #query(NodeDetailsRequest)}.
     * <p>The query returned by this method may differ slightly in result of
     * details like parameter translation</p>
     * @return a cypher approximation of the query string.
     */
    @Override
    public String toQueryString(final NodeDetailsRequest request) {
        // Labels are not fetched and readable names replace generated ones, so the text differs
        // from the executed query in those parts.
        var query = buildQuery(request, false, propertyMapper::toName);
        return query.clauses.toQueryString();
    }

    NodeDetailsQuery buildQuery(final NodeDetailsRequest request, final boolean fetchLabels, final Function<DossierDefinitionIds, String> nameGenerator) {
        final var buildResult = clauseFactory.build(request.getFilter());

        // Only created when predecessor counts are requested; otherwise null is passed on to the
        // property and pattern builders.
        final var predecessorVar = request.getOptions().includesPredecessorCount() ? buildResult.createVariable("property_predecessor_count") : null;
        final var clauseBuilder = buildResult.getClauses();
        final var factory = buildResult.getFactory();
        final var nodeVar = buildResult.getNodeVariable(request.getFilter());

        final Map<String, DossierDefinitionIds> propertyVariables = Maps.create();

        final var conditions = factory.items(new Expression[0]);


        // Ids are made distinct and sorted, so each property gets one column and names are
        // assigned in a stable order.
        request.getProperties().stream()
                .map(PropertyDefinition::getId)
                .distinct()
                .sorted()
                .forEach(propertyDefinition -> {

                    final var name = nameGenerator.apply(propertyDefinition);
                    // The column name is recorded so that addProperties can find this property's
                    // value in each row.
                    propertyVariables.put(name, propertyDefinition);
                    final var condition = RelationHelper.buildNamedFilteredQuery(
                            propertyDefinition,
                            nodeVar,
                            name,
                            factory,
                            predecessorVar,
                            propertyMapper);
                    conditions.add(condition);
                });

        final var labelVar = factory.labels(nodeVar).as("labels");

        // Adds labels(node) AS labels to the returned items only when fetchLabels is set.
        conditions.addIf(labelVar, fetchLabels);

        // Yields match parts, added before the RETURN, and filter parts, added after it.
        final var filterBuilders = RelationHelper.buildPatterns(factory, nodeVar, request, predecessorVar, propertyMapper);

        // Clause order is fixed: the filter's own clauses, the extra matches, RETURN, the filter
        // parts, SKIP, then LIMIT.
        clauseBuilder.add(filterBuilders.getMatches());

        clauseBuilder.add(
                factory.returning(conditions));

        clauseBuilder.add(filterBuilders.getFilters());

        // apply pagination
        clauseBuilder.add(
                factory.skip(request.getSkip()));
        // A limit of zero or below adds no LIMIT clause; SKIP is always added.
        clauseBuilder.addIf(request.getLimit() > 0,
                factory.limit(request.getLimit()));

        return new NodeDetailsQuery(clauseBuilder, propertyVariables);
    }
}
