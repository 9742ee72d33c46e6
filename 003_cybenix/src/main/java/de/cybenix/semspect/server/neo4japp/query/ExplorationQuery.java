/*
 * Answers exploration queries over a filtered graph selection. They count nodes per label
 * combination, summarise neighbour relationships by type and direction, list the selected nodes
 * with label, description and predecessor data, count distinct nodes, and stream predecessor ids.
 * Each method obtains a QueryBuilder for the node from the CypherQueryService. Any markStartNode
 * or markEndNode call comes before build(), and the names it returns are then used as columns in
 * the return clause appended afterwards. Results are streamed through QueryStreams and read
 * through LabelMap, with Neo4j label strings mapped to concepts by the CategoryLabeler and
 * relationship type names by the RelationGraph.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.EntityImpl;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.DirectedRelations;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.model.summary.CategoryCount;
import de.cybenix.semspect.server.core.model.summary.PredecessorSummary;
import de.cybenix.semspect.server.core.model.summary.PredecessorSummaryImpl;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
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
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipType;
import de.cybenix.semspect.server.neo4japp.cypher.Renderable2;
import de.cybenix.semspect.server.neo4japp.cypher.StringLiteral;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class ExplorationQuery implements ModelQuery {

    private final GraphDatabase graph;
    /**
     * Resolves Neo4j label strings to concepts; used by every method that returns categories or
     * labels.
     */
    private final CategoryLabeler labelMapper;
    private final DossierPropertyStore dossierPropertyStore;
    /**
     * Resolves relationship type names returned by the query to TopConcepts, through require.
     */
    private final RelationGraph relationMapper;
    private final CypherQueryService queryService;

    private ExplorationQuery(
            GraphDatabase graph,
            CategoryLabeler labelMapper,
            DossierPropertyStore dossierPropertyStore,
            RelationGraph relationMapper,
            CypherQueryService queryService
    ) {
        this.graph = graph;
        this.labelMapper = labelMapper;
        this.dossierPropertyStore = dossierPropertyStore;
        this.relationMapper = relationMapper;
        this.queryService = queryService;
    }

    public static ExplorationQuery create(
            GraphDatabase graph,
            CategoryLabeler labelMapper,
            DossierPropertyStore dossierPropertyStore,
            RelationGraph relationMapper,
            CypherQueryService queryService
    ) {
        return new ExplorationQuery(
                graph, labelMapper, dossierPropertyStore, relationMapper, queryService
        );
    }

    @Override
    public Stream<CategoryCount> streamEntries(Node2 n) {
        QueryBuilder queryBuilder = queryService.builderFor(n);
        ClauseList clauses = queryBuilder.build();
        CypherFactory factory = clauses.getFactory();
        NodePattern symbol = queryBuilder.nodeFor(n);

        // Grouping by the node first reduces the rows to one per node. The following return then
        // aggregates count over the remaining non-aggregated column, the label list.
        clauses.add(new Renderable2[]{
                factory.groupBy(new Expression[]{symbol}),
                factory.returnValue(
                        factory.expressionList(
                                factory.labelsOf(symbol).alias("categories"),
                                factory.count(symbol).alias("count")
                        )
                )
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(map -> CategoryCount
                        .of(
                                map.asSetPresent("categories", String.class, label -> labelMapper.findConcept(ModelFactory.identifierOf(label))),
                                TypeConverters.asLong(map.get("count"))
                        )
                );
    }

    @Override
    public Stream<DirectedRelations> streamNodes(FilteredNode object) {
        QueryBuilder queryBuilder = queryService.builderFor(object);
        ClauseList clauses = queryBuilder.build();
        CypherFactory factory = clauses.getFactory();

        NodePattern objectNode = queryBuilder.nodeFor(object);
        NodePattern predecessorNode = factory.symbol("b", new String[0]);
        RelationshipPattern relation = factory.relationshipPattern(
                objectNode, RelationshipType.NONE, predecessorNode, Direction.BIDIRECTIONAL, "r"
        );

        // For x-[:KNOWS]->y with y labelled Person, endNode(r) is y, the neighbour, so the case
        // yields OUTGOING and the row is ([Person], OUTGOING, 1, KNOWS). For y-[:KNOWS]->x the
        // default INCOMING applies. A self loop yields a two-element list, and the unwind turns it
        // into two rows; for a single string, unwind gives one row.
        clauses.add(new Renderable2[]{
                factory.groupBy(new Expression[]{objectNode}),
                factory.matchClause(factory.patternList(new RelationshipPattern[]{relation})),
                // direction of the relation as seen from the object node; self loops count both ways
                factory.groupBy(objectNode, predecessorNode, relation,
                        factory.caseExpression(factory.stringLiteral(Direction.INCOMING.name()))
                                .addWhen(factory.equalsPredicate(objectNode.asName(), predecessorNode.asName()),
                                        factory.collectionOf(Arrays.asList(new StringLiteral[]{
                                                factory.stringLiteral(Direction.INCOMING.name()),
                                                factory.stringLiteral(Direction.OUTGOING.name())
                                        })))
                                .addWhen(factory.equalsPredicate(factory.endNode(relation), predecessorNode.asName()),
                                        factory.stringLiteral(Direction.OUTGOING.name()))
                                .alias("directions")),
                factory.unwind(factory.identifier("directions"), "direction"),
                factory.returnValue(factory.expressionList(
                                factory.distinctValue(factory.labelsOf(predecessorNode)).alias("labels"),
                                factory.identifier("direction"),
                                factory.count(factory.distinctValue(predecessorNode)).alias("cnt")
                        )
                        .add(factory.typeOf(relation).alias("rel_type")))
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(map -> {
                    // The label list is turned into a set of the concepts it resolves to.
                    Set labels = map.asSetPresent(
                            "labels", String.class, label -> labelMapper.findConcept(ModelFactory.identifierOf(label))
                    );
                    // The rel_type string is passed to relationMapper.require to get the
                    // relationship concept.
                    TopConcept relationship = map.mapString("rel_type", name -> relationMapper.require(ModelFactory.identifierOf(name)));
                    String direction = map.asString("direction");
                    long cnt = map.asLong("cnt");
                    // valueOf cannot fail here, because the query only emits the names of
                    // Direction.INCOMING and Direction.OUTGOING.
                    return DirectedRelations.create(
                            labels, relationship, Direction.valueOf(direction), Long.valueOf(cnt)
                    );
                });
    }

    @Override
    public Stream<PredecessorSummary> streamEdges(FilteredNode object, SingleSpec config) {
        Logger.debug("Fetching explorationObjects for {}", object);
        Logger.debug("Object config {}", config);
        QueryBuilder queryBuilder = queryService.builderFor(object);
        CypherFactory factory = queryBuilder.getFactory();
        // Marked before build() so that the predecessorID column is available to the return clause
        // added below.
        QuotedName predecessor = queryBuilder.markStartNode("predecessorID");
        ClauseList clauses = queryBuilder.build();

        NodePattern objectNode = queryBuilder.nodeFor(object);
        clauses.add(new Clause[]{
                factory.returnValue(
                        factory.distinctValue(
                                factory.expressionList(
                                        factory.idOf(objectNode).alias("nodeId"),
                                        predecessor,
                                        DirectionPatterns.buildAliasedPattern(config.getLabels(),
                                                objectNode, "rdfsLabel", factory, dossierPropertyStore
                                        ),
                                        DirectionPatterns.buildAliasedPattern(config.getDescriptions(),
                                                objectNode, "rdfsDescription", factory, dossierPropertyStore
                                        ),
                                        factory.labelsOf(objectNode).alias("categories")
                                )
                        )
                )
        });
        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(rec -> {
                    // Read as a set, so the same predecessor id appearing twice is counted once.
                    // The stream and the size passed below both come from this one set.
                    Set predecessors = rec.asSetMapped(
                            "predecessorID", Long.class, ModelFactory::identifierOf
                    );
                    return PredecessorSummaryImpl.of(
                            EntityImpl.create(
                                    rec.asLong("nodeId"),
                                    rec.asString("rdfsLabel"),
                                    rec.asString("rdfsDescription"),
                                    null,
                                    rec.asListPresent("categories", String.class,
                                            label -> labelMapper.findConcept(ModelFactory.identifierOf(label))
                                    )
                            ),
                            predecessors.stream(),
                            predecessors.size()
                    );
                });
    }

    @Override
    public Stream<PredecessorSummary> streamEdgesTo(
            FilteredNode object, SingleSpec config
    ) {
        Logger.debug("Fetching explorationObjects for {}", object);
        Logger.debug("ObjectConfig: {}", config);

        boolean aggregating = object.findFirstForwardEdge().isPresent();
        QueryBuilder queryBuilder = queryService.builderFor(object);
        // countOrder is null when not aggregating. It goes into addIf together with the same flag,
        // and predecessorCount is read below only under that flag.
        QuotedName countOrder = aggregating
                ? queryBuilder.markEndNode("predecessorCount")
                : null;
        ClauseList clauses = queryBuilder.build();
        CypherFactory factory = queryBuilder.getFactory();
        NodePattern objectNode = queryBuilder.nodeFor(object);
        clauses.add(new Clause[]{factory.returnValue(
                factory.distinctValue(
                        factory.expressionList(
                                factory.idOf(objectNode).alias("nodeId"),
                                DirectionPatterns.buildAliasedPattern(config.getLabels(), objectNode, "rdfsLabel", factory, dossierPropertyStore),
                                DirectionPatterns.buildAliasedPattern(config.getDescriptions(), objectNode, "rdfsDescription", factory, dossierPropertyStore),
                                factory.labelsOf(objectNode).alias("categories")
                        ).addIf(countOrder, aggregating)
                )
        )});

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .map(rec -> PredecessorSummaryImpl.ofCount(
                                EntityImpl.create(
                                        rec.asLong("nodeId"),
                                        rec.asString("rdfsLabel"),
                                        rec.asString("rdfsDescription"),
                                        null,
                                        rec.asListPresent("categories", String.class,
                                                label -> labelMapper.findConcept(ModelFactory.identifierOf(label))
                                        )
                                ),
                                aggregating ? rec.asLong("predecessorCount") : 0L
                        )
                );
    }

    @Override
    public long countEntries(Node2 node) {
        if (node.isRelation()) {
            return 1L;
        }
        QueryBuilder builder = queryService.builderFor(node);
        CypherFactory factory = builder.getFactory();
        ClauseList clauses = builder.build();

        NodePattern countedNode = builder.nodeFor(node);
        clauses.add(new Clause[]{factory.returnValue(factory.count(factory.distinctValue(countedNode)).alias("count"))});

        // The try closes the query stream once the first row is read. A missing row becomes a
        // plain RuntimeException.
        try (Stream<Map<String, Object>> stream = QueryStreams.streamQuery(graph, clauses)) {
            Optional<Map<String, Object>> first = stream.findFirst();
            return first.map(r -> r.get("count"))
                    .map(TypeConverters::asLong)
                    .orElseThrow(RuntimeException::new);
        }
    }

    @Override
    public Stream<Identifier> streamLinks(FilteredNode object) {
        QueryBuilder queryBuilder = queryService.builderFor(object);
        QuotedName ids = queryBuilder.markStartNode("predecessorIds");
        ClauseList clauses = queryBuilder.build();
        CypherFactory factory = queryBuilder.getFactory();
        QuotedName predecessorId = factory.identifier("predecessorId");

        clauses.add(new Renderable2[]{
                factory.unwind(ids, predecessorId),
                factory.returnValue(factory.distinctValue(predecessorId))
        });

        return QueryStreams.streamQuery(graph, clauses)
                .map(LabelMap::new)
                .mapToLong((rec) -> rec.asLong("predecessorId"))
                .mapToObj(ModelFactory::identifierOf);
    }
}
