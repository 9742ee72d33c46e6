/*
 * Builds and runs Cypher that returns dossier property values for the nodes at the end of an edge
 * query, one row per node, and turns each row into a DossierBuilder. buildQuery assembles the
 * matching, one value column per property, an optional labels column, the ordering and the paging.
 * findDossiers runs the query with generated aliases, while the String-returning buildQuery
 * renders it for display. The alias-to-property map built alongside lets populate read each column
 * back into the dossier.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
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

public class NodeDetailsQueryBuilder implements DossierFieldService {

    private static final ValueListConverter converter = new ValueListConverter();

    private final GraphDatabase database;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore dossierPropertyStore;
    private final CypherQueryService queryService;

    private NodeDetailsQueryBuilder(GraphDatabase database, CategoryLabeler categoryLabeler, DossierPropertyStore dossierPropertyStore, CypherQueryService queryService) {
        this.database = database;
        this.categoryLabeler = categoryLabeler;
        this.dossierPropertyStore = dossierPropertyStore;
        this.queryService = queryService;
    }

    public static NodeDetailsQueryBuilder create(GraphDatabase database, CategoryLabeler categoryLabeler, DossierPropertyStore dossierPropertyStore, CypherQueryService queryService) {
        return new NodeDetailsQueryBuilder(database, categoryLabeler, dossierPropertyStore, queryService);
    }

    @Override
    public Stream<DossierBuilder> findDossiers(EdgeQuery exploration) {
        // Aliases restart with each call; they only need to be unique within this query, because
        // propertyMap maps them back.
        final SequenceIdGenerator idGenerator = SequenceIdGenerator.of("property_");
        final NodeDetailsQuery built = buildQuery(exploration, true, p -> idGenerator.generate((Void) null).asString());
        return QueryStreams.streamQuery(database, built.clauses)
                .map(LabelMap::new)
                .map(row -> {
                    // The labels column holds the node's labels; the category labeler looks each
                    // one up as a concept to become a dossier source.
                    final DossierBuilder dossier = new DossierBuilder()
                            .addSources(row.asListPresent("labels", String.class, label -> categoryLabeler.findConcept(ModelFactory.identifierOf(label))));
                    populate(dossier, row, built.propertyMap);
                    return dossier;
                });
    }

    /**
     * Reads every mapped column of the row; the cast requires the converter to return a
     * SizeOrderedList for each value.
     */
    public void populate(DossierBuilder dossier, LabelMap<String> row, Map<String, DossierProperty> propertyMap) {
        for (Map.Entry<String, DossierProperty> entry : propertyMap.entrySet()) {
            final SizeOrderedList values = (SizeOrderedList) converter.dispatch(row.get(entry.getKey()));
            dossier.addAll(entry.getValue(), values);
        }
    }

    @Override
    public String buildQuery(EdgeQuery exploration) {
        // Display form of the query. Aliases come from the dossier property store's nameOf
        // instead of generated ids, and no labels column is returned.
        return buildQuery(exploration, false, dossierPropertyStore::nameOf).clauses.renderInContext();
    }

    NodeDetailsQuery buildQuery(EdgeQuery model, boolean withLabelColumn, Function<DossierProperty, String> nameProvider) {
        final QueryBuilder builder = queryService.builderFor(model.getEdgeNode());
        final QuotedName predecessorAlias;
        // The end node is marked only when the predecessor count is requested. The returned alias
        // goes to both the value columns and the ordering, and stays null otherwise.
        if (model.getDefinitions().stream().map(DossierEntry::getProperty).anyMatch(DossierProperty.OBJECT_PREDECESSOR_COUNT::equals)) {
            predecessorAlias = builder.markEndNode("property_predecessor_count");
        } else {
            predecessorAlias = null;
        }
        final ClauseList clauses = builder.build();
        final CypherFactory factory = builder.getFactory();
        // Every value column and the ordering refer to this node pattern.
        final NodePattern nodePattern = builder.nodeFor(model.getEdgeNode());
        final Map<String, DossierProperty> propertyMap = CollectionUtils.newMap();

        final ExpressionList returnProperties = factory.expressionList();
        // Properties are deduplicated and sorted by their natural order before aliasing, so column
        // order and generated names follow that order: definitions B, A, B yield columns for A,
        // then B.
        model.getDefinitions().stream().map(DossierEntry::getProperty).distinct().sorted().forEach(property -> {
            final String valueAlias = nameProvider.apply(property);
            propertyMap.put(valueAlias, property);

            final AliasedExpression aliasedValue = DirectionPatterns.buildAliasedPatternWithFallback(property, nodePattern, valueAlias, factory, predecessorAlias, dossierPropertyStore);
            returnProperties.add(aliasedValue);
        });
        // findDossiers needs this column to build the sources; the display form leaves it out.
        returnProperties.addIf(factory.labelsOf(nodePattern).alias("labels"), withLabelColumn);

        // The ordering comes in two parts. Its clauses must come before RETURN, since they can
        // reshape the rows, and its ORDER BY items come after RETURN.
        final QueryClauses orderClause = DirectionPatterns.buildOrderedClause(factory, nodePattern, model, predecessorAlias, dossierPropertyStore);
        clauses.addAll(orderClause.getClauses());
        clauses.add(factory.returnValue(returnProperties));
        clauses.addAll(orderClause.getOrderBy());
        // SKIP is always added; LIMIT is added only for a positive limit, so 0 returns every row
        // after the offset.
        clauses.add(factory.skipClause(model.getOffset()));
        clauses.addIf(model.getLimit() > 0, factory.limitClause(model.getLimit()));
        return new NodeDetailsQuery(clauses, propertyMap);
    }

}
