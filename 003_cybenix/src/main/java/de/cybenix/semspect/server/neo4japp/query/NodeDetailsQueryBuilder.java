package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.query.DossierExploration;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.service.dossier.cache.DossierQuery;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.util.LabelMap;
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
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Builds and runs the Cypher query for node dossiers. Each result row becomes one EntryDossier,
 * filled from the columns listed in propertyMap.
 */
public class NodeDetailsQueryBuilder implements DossierQuery {

    private static final ValueListConverter converter = new ValueListConverter();

    private final GraphDatabase database;
    private final CategoryGraph categoryGraph;
    private final ConnectionDossierBuilder builder;
    private final CypherQueryService queryService;

    private NodeDetailsQueryBuilder(GraphDatabase database, CategoryGraph categoryGraph, ConnectionDossierBuilder builder, CypherQueryService queryService) {
        this.database = database;
        this.categoryGraph = categoryGraph;
        this.builder = builder;
        this.queryService = queryService;
    }

    public static NodeDetailsQueryBuilder create(GraphDatabase database, CategoryGraph categoryGraph, ConnectionDossierBuilder builder, CypherQueryService queryService) {
        return new NodeDetailsQueryBuilder(database, categoryGraph, builder, queryService);
    }

    @Override
    public Stream<EntryDossier> queryDossiers(DossierExploration exploration) {
        // A new generator per call, so the generated column aliases do not depend on earlier
        // queries.
        final SequenceIdGenerator idGenerator = SequenceIdGenerator.of("property_");
        // Executed queries use generated aliases and include the "labels" column, which is read
        // below to seed the dossier entries.
        final NodeDetailsQuery built = buildQuery(exploration, true, p -> idGenerator.generate((Void) null).asString());
        return QueryStreams.streamQuery(database, built.clauses)
                .map(LabelMap::new)
                .map(labels -> {
                    final EntryDossier dossier = new EntryDossier()
                            .addEntries(labels.asListPresent("labels", String.class, categoryGraph::forModel));
                    populate(dossier, labels, built.propertyMap);
                    return dossier;
                });
    }

    /**
     * The propertyMap keys must be the aliases the query returned as columns. Each column is
     * converted to a ValueList and added under its property.
     */
    public void populate(EntryDossier dossier, LabelMap<String> labels, Map<String, DossierProperty> propertyMap) {
        for (Map.Entry<String, DossierProperty> entry : propertyMap.entrySet()) {
            final SizeOrderedList values = converter.convert(labels.get(entry.getKey()));
            dossier.addAll(entry.getValue(), values);
        }
    }

    @Override
    public String toQueryString(DossierExploration exploration) {
        // Display form of the query. Aliases come from the ConnectionDossierBuilder field's
        // getTarget instead of generated ids, and no labels column is returned.
        return buildQuery(exploration, false, builder::getTarget).clauses.toCypher();
    }

    NodeDetailsQuery buildQuery(DossierExploration model, boolean withLabelColumn, Function<DossierProperty, String> nameProvider) {
        // This local builder shadows the ConnectionDossierBuilder field, which is reached through
        // this.builder below.
        final QueryBuilder builder = queryService.builderFor(model.getNode());
        final QuotedName predecessorAlias;
        // predecessorAlias stays null unless the option is set. Both DirectionPatterns calls
        // receive it either way.
        if (model.getOptions().isPredecessorCount()) {
            predecessorAlias = builder.orderDescending("property_predecessor_count");
        } else {
            predecessorAlias = null;
        }
        final ClauseList clauses = builder.build();
        final CypherFactory expressions = builder.getExpressions();
        final NodePattern nodePattern = builder.nodeFor(model.getNode());
        final Map<String, DossierProperty> propertyMap = CollectionUtils.newMap();

        final ExpressionList returnProperties = expressions.expressionList();
        // Properties are sorted so the return columns come out in a stable order. With a fresh
        // generator, the same property set then gets the same aliases.
        model.getProperties().stream().sorted().forEach(property -> {
            final String valueAlias = nameProvider.apply(property);
            // The alias is recorded so populate can map the column back to its property. Two
            // properties given the same alias would overwrite each other here.
            propertyMap.put(valueAlias, property);

            final AliasedExpression withCondition = DirectionPatterns.buildConditionWithValue(property, nodePattern, valueAlias, expressions, predecessorAlias, this.builder);
            returnProperties.add(withCondition);
        });
        // The labels column is appended only for executed queries, after all property columns.
        returnProperties.addIf(expressions.nodeExists(nodePattern).alias("labels"), withLabelColumn);

        // Order matters. The order clauses come before RETURN, their ORDER BY items follow RETURN,
        // and SKIP and LIMIT come last, as Cypher requires.
        final QueryClauses orderClause = DirectionPatterns.buildOrderedClause(expressions, nodePattern, model, predecessorAlias, this.builder);
        clauses.addAll(orderClause.getClauses());
        clauses.add(expressions.returnValue(returnProperties));
        clauses.addAll(orderClause.getOrderBy());
        clauses.add(expressions.skipClause(model.getOffset()));
        // A limit of zero or less adds no LIMIT clause. SKIP is always added.
        clauses.addIf(model.getLimit() > 0, expressions.limitClause(model.getLimit()));
        return new NodeDetailsQuery(clauses, propertyMap);
    }

}
