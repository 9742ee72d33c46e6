package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.LabeledObjectImpl;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.PredecessorSpec;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.config.ObjectConfig;
import de.cybenix.semspect.server.core.model.exploration.CategoryCount;
import de.cybenix.semspect.server.core.model.entry.CountedPredecessors;
import de.cybenix.semspect.server.core.model.entry.CountedPredecessorsImpl;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.service.exploration.ExplorationService;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.util.LabelMap;
import de.cybenix.semspect.server.core.util.TypeConverters;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.database.QueryStreams;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryBuilder;
import de.cybenix.semspect.server.neo4japp.cypher.Clause;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.semspect.server.neo4japp.database.cypher.RelationshipTypes;
import de.cybenix.semspect.server.neo4japp.cypher.StringLiteral;
import de.cybenix.semspect.server.neo4japp.cypher.VariableBearing;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.tinylog.Logger;

/**
 * Answers exploration requests by appending Cypher clauses to the clauses the query builder
 * produces for a node or object definition, then turning each result row into a model value. Neo4j
 * label names are converted to categories through labelMapper.
 */
public class ExplorationQuery implements ExplorationService {

    private final GraphDatabase graph;
    private final CategoryGraph labelMapper;
    private final ConnectionDossierBuilder objectMapper;
    private final RelationGraph relationMapper;
    private final CypherQueryService queryFactory;

    private ExplorationQuery(
            GraphDatabase graph,
            CategoryGraph labelMapper,
            ConnectionDossierBuilder objectMapper,
            RelationGraph relationMapper,
            CypherQueryService queryFactory
    ) {
        this.graph = graph;
        this.labelMapper = labelMapper;
        this.objectMapper = objectMapper;
        this.relationMapper = relationMapper;
        this.queryFactory = queryFactory;
    }

    public static ExplorationQuery create(
            GraphDatabase graph,
            CategoryGraph labelMapper,
            ConnectionDossierBuilder objectMapper,
            RelationGraph relationMapper,
            CypherQueryService queryFactory
    ) {
        return new ExplorationQuery(
                graph, labelMapper, objectMapper, relationMapper, queryFactory
        );
    }

    /**
     * Produces one row per distinct category set of the matched nodes, with the number of nodes
     * that carry it.
     */
    @Override
    public Stream<CategoryCount> getCategories(Node2 n) {
        QueryBuilder queryBuilder = queryFactory.builderFor(n);
        ClauseList clauses = queryBuilder.build();
        CypherFactory ctx = clauses.getContext();
        NodePattern symbol = queryBuilder.nodeFor(n);

        // The categories column sits next to an aggregate count, so Cypher groups the count by the
        // category set.
        clauses.add(new Clause[]{
                ctx.with(new Expression[]{symbol}),
                ctx.returnValue(
                        ctx.valueList(
                                ctx.nodeExists(symbol).property("categories"),
                                ctx.countOf(symbol).property("count")
                        )
                )
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(map -> CategoryCount
                        .create(
                                map.asSetPresent("categories", String.class, labelMapper::forModel),
                                TypeConverters.asLong(map.get("count"))
                        )
                );
    }

    /**
     * Counts the neighbours of the object, grouped by neighbour label set, direction as seen from
     * the object, and relationship type. A self loop is reported once as INCOMING and once as
     * OUTGOING.
     */
    @Override
    public Stream<PredecessorSpec> getRelationCounts(Definition object) {
        QueryBuilder queryBuilder = queryFactory.builderForObject(object);
        ClauseList clauses = queryBuilder.build();
        CypherFactory ctx = clauses.getContext();

        NodePattern objectNode = queryBuilder.objectNodeFor(object);
        // Neighbour variable "b" has no label filter, so neighbours of any label are matched.
        NodePattern predecessorNode = ctx.symbol("b", new String[0]);
        RelationshipPattern relation = ctx.relationshipPattern(
                objectNode, RelationshipTypes.ANY, predecessorNode, Direction.BIDIRECTIONAL, "r"
        );

        // The CASE yields either a single string or a two-element list. UNWIND treats a non-list
        // value as a one-element list, so every match gives at least one direction row.
        clauses.add(new Clause[]{
                ctx.with(new Expression[]{objectNode}),
                ctx.match(ctx.pattern(new RelationshipPattern[]{relation})),
                // direction of the relation as seen from the object node; self loops count both ways
                ctx.withAll(objectNode, predecessorNode, relation,
                        ctx.caseElse(ctx.stringLiteral(Direction.INCOMING.name()))
                                .when(ctx.equalsPredicate(objectNode.asName(), predecessorNode.asName()),
                                        ctx.collectionOf(Arrays.asList(new StringLiteral[]{
                                                ctx.stringLiteral(Direction.INCOMING.name()),
                                                ctx.stringLiteral(Direction.OUTGOING.name())
                                        })))
                                .when(ctx.equalsPredicate(ctx.patternNode(relation), predecessorNode.asName()),
                                        ctx.stringLiteral(Direction.OUTGOING.name()))
                                .property("directions")),
                ctx.unwind(ctx.identifier("directions"), "direction"),
                ctx.returnValue((Expression) ctx.valueList(
                                ctx.distinct((Expression) ctx.nodeExists(predecessorNode)).property("labels"),
                                ctx.identifier("direction"),
                                ctx.count(ctx.distinct((Expression) predecessorNode)).property("cnt")
                        )
                        .append(ctx.typeOf(relation).property("rel_type")))
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(map -> {
                    Set labels = map.asSetPresent(
                            "labels", String.class, labelMapper::forModel
                    );
                    TopRelation relationship = map.mapString("rel_type", relationMapper::toRelation);
                    String direction = map.asString("direction");
                    long cnt = map.asLong("cnt");
                    // valueOf accepts only the names INCOMING and OUTGOING produced by the query;
                    // any other string throws IllegalArgumentException.
                    return PredecessorSpec.create(
                            labels, relationship, Direction.valueOf(direction), Long.valueOf(cnt)
                    );
                });
    }

    /**
     * Returns each matched object with its predecessor ids; the predecessor count is the size of
     * the id set.
     */
    @Override
    public Stream<CountedPredecessors> getExplorationObjects(Definition object, ObjectConfig config) {
        Logger.debug("Fetching explorationObjects for {}", object);
        Logger.debug("Object config {}", config);
        QueryBuilder queryBuilder = queryFactory.builderForObject(object);
        CypherFactory ctx = queryBuilder.getFactory();
        // The returned name is put in the RETURN list, and each row reads it back under
        // "predecessorID".
        QuotedName predecessor = queryBuilder.orderAscending("predecessorID");
        ClauseList clauses = queryBuilder.build();

        NodePattern objectNode = queryBuilder.objectNodeFor(object);
        // DISTINCT applies to the whole row, so one object can appear several times if its other
        // columns differ.
        clauses.add(new Clause[]{
                ctx.returnValue(
                        (Expression) ctx.distinct(
                                ctx.valueList(
                                        ctx.predicateValue((VariableBearing) objectNode).property("nodeId"),
                                        predecessor,
                                        DirectionPatterns.buildCondition(config.getLabel(),
                                                objectNode, "rdfsLabel", ctx, objectMapper
                                        ),
                                        DirectionPatterns.buildCondition(config.getDescription(),
                                                objectNode, "rdfsDescription", ctx, objectMapper
                                        ),
                                        ctx.nodeExists(objectNode).property("categories")
                                )
                        )
                )
        });
        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(rec -> {
                    // Collecting into a set removes duplicate ids, so the count passed below is
                    // the number of distinct predecessors.
                    Set predecessors = rec.asSetMapped(
                            "predecessorID", Long.class, ModelFactory::identifierOfLong
                    );
                    return CountedPredecessorsImpl.create(
                            LabeledObjectImpl.create(
                                    rec.asLong("nodeId"),
                                    rec.asString("rdfsLabel"),
                                    rec.asString("rdfsDescription"),
                                    rec.asListPresent("categories", String.class,
                                            labelMapper::forModel
                                    )
                            ),
                            predecessors.stream(),
                            predecessors.size()
                    );
                });
    }

    /**
     * Same rows as getExplorationObjects, but with a predecessor count instead of the ids. The
     * count is queried only when the definition has a predecessor count.
     */
    @Override
    public Stream<CountedPredecessors> getExplorationObjectsWithCount(
            Definition object, ObjectConfig config
    ) {
        Logger.debug("Fetching explorationObjects for {}", object);
        Logger.debug("ObjectConfig: {}", config);

        boolean aggregating = object.getPredecessorCount().isPresent();
        QueryBuilder queryBuilder = queryFactory.builderForObject(object);
        // countOrder stays null when not aggregating; aliasIf receives the aggregating flag along
        // with it.
        QuotedName countOrder = aggregating
                ? queryBuilder.orderDescending("predecessorCount")
                : null;
        ClauseList clauses = queryBuilder.build();
        CypherFactory ctx = queryBuilder.getFactory();
        NodePattern objectNode = queryBuilder.objectNodeFor(object);
        clauses.add(new Clause[]{ctx.returnValue(
                (Expression) ctx.distinct(
                        (Expression) ctx.valueList(
                                ctx.predicateValue((VariableBearing) objectNode).property("nodeId"),
                                DirectionPatterns.buildCondition(config.getLabel(), objectNode, "rdfsLabel", ctx, objectMapper),
                                DirectionPatterns.buildCondition(config.getDescription(), objectNode, "rdfsDescription", ctx, objectMapper),
                                ctx.nodeExists(objectNode).property("categories")
                        ).aliasIf(countOrder, aggregating)
                )
        )});

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(rec -> CountedPredecessorsImpl.create(
                                LabeledObjectImpl.create(
                                        rec.asLong("nodeId"),
                                        rec.asString("rdfsLabel"),
                                        rec.asString("rdfsDescription"),
                                        rec.asListPresent("categories", String.class,
                                                labelMapper::forModel
                                        )
                                ),
                                aggregating ? rec.asLong("predecessorCount") : 0L
                        )
                );
    }

    /**
     * A terminal node counts as exactly 1 without running a query.
     */
    @Override
    public long count(Node2 node) {
        if (node.isTerminal()) {
            return 1L;
        }
        QueryBuilder builder = queryFactory.builderFor(node);
        CypherFactory ctx = builder.getFactory();
        ClauseList clauses = builder.build();

        NodePattern countedNode = builder.nodeFor(node);
        clauses.add(new Clause[]{ctx.returnValue(ctx.count(ctx.distinct((Expression) countedNode)).property("count"))});

        // try-with-resources closes the result stream once the first row has been read.
        try (Stream<Map<String, Object>> stream = QueryStreams.streamQuery(graph, clauses)) {
            Optional<Map<String, Object>> first = stream.findFirst();
            return first.map(r -> r.get("count"))
                    .map(TypeConverters::asLong)
                    .orElseThrow(RuntimeException::new);
        }
    }

    /**
     * Streams the distinct predecessor ids of the object, converted from longs.
     */
    @Override
    public Stream<Identifier> getPredecessorIds(Definition object) {
        QueryBuilder queryBuilder = queryFactory.builderForObject(object);
        QuotedName ids = queryBuilder.orderAscending("predecessorIds");
        ClauseList clauses = queryBuilder.build();
        CypherFactory ctx = queryBuilder.getFactory();
        QuotedName predecessorId = ctx.identifier("predecessorId");

        // The ordered ids are first aliased as predecessorId, then returned without duplicates.
        clauses.add(new Clause[]{
                ctx.aliasedReturn((Expression) ids, predecessorId),
                ctx.returnValue((Expression) ctx.distinct((Expression) predecessorId))
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .mapToLong((rec) -> rec.asLong("predecessorId"))
                .mapToObj(ModelFactory::identifierOfLong);
    }
}
