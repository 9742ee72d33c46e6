/*
 * Answers graph questions for the core GraphAccess interface by building Cypher queries and
 * mapping their rows. Each method asks the QueryBuilderFactory for a builder bound to the request
 * and takes the node variable and the Cypher factory from it. It appends clauses to the builder's
 * query, runs the query on the shared Database through QueryExecutor, and turns each row, wrapped
 * in a ResultRecord, into a domain object. Label strings pass through categoryMapper and
 * relationship types through relTypeMapper, while QueryHelper builds the label and description
 * columns from the object config. countMatchingNodes reads a single value and closes its stream;
 * the other methods hand the mapped row stream to the caller.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Label2;
import de.cybenix.semspect.server.core.model.RelationshipCount;
import de.cybenix.semspect.server.core.model.SimpleGraphNode;
import de.cybenix.semspect.server.core.model.config.ObjectConfig;
import de.cybenix.semspect.server.core.model.exploration.CategoryCount;
import de.cybenix.semspect.server.core.model.exploration.ExplorationObject;
import de.cybenix.semspect.server.core.model.exploration.ExplorationObjects;
import de.cybenix.semspect.server.core.model.request.NodeRequest;
import de.cybenix.semspect.server.core.model.request.NodeSetRequest;
import de.cybenix.semspect.server.core.service.graph.GraphAccess;
import de.cybenix.semspect.server.core.service.mapping.category.CategoryMapper;
import de.cybenix.semspect.server.core.service.mapping.definition.PredicateMapper;
import de.cybenix.semspect.server.core.service.mapping.relation.RelationTypeMapper;
import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.semspect.server.neo4japp.db.QueryExecutor;
import de.cybenix.semspect.server.neo4japp.db.ResultRecord;
import de.cybenix.semspect.server.neo4japp.db.ValueUtils;
import de.cybenix.semspect.server.neo4japp.db.cypher.RelationshipTypeFilter;
import de.cybenix.semspect.server.neo4japp.db.query.QueryBuilderFactory;

import java.util.Arrays;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class GraphReader implements GraphAccess {

  private final Database session;
  private final CategoryMapper categoryMapper;
  /**
   * Passed to QueryHelper.buildNamedQuery, which builds the rdfsLabel and rdfsDescription columns.
   */
  private final PredicateMapper predicateMapper;
  private final RelationTypeMapper relTypeMapper;
  /**
   * Gives each call its own builder, which supplies the query, the node variable for the request
   * and named parameters.
   */
  private final QueryBuilderFactory queryFactory;

  private GraphReader(Database session,
    CategoryMapper categoryMapper,
    PredicateMapper predicateMapper,
    RelationTypeMapper relTypeMapper, QueryBuilderFactory queryFactory) {
    this.session = session;
    this.categoryMapper = categoryMapper;
    this.predicateMapper = predicateMapper;
    this.relTypeMapper = relTypeMapper;
    this.queryFactory = queryFactory;
  }

  /**
   * The only way to build an instance, since the constructor is private.
   */
  public static GraphReader create(Database neo4JSession,
    CategoryMapper categoryMapper,
    PredicateMapper predicateMapper,
    RelationTypeMapper relTypeMapper, QueryBuilderFactory queryFactory) {
    return new GraphReader(neo4JSession, categoryMapper, predicateMapper,
      relTypeMapper, queryFactory);
  }

  /**
   * Groups the request's nodes by their label list: the labels column stands beside the count
   * aggregate, so Cypher counts per distinct list. Nodes labelled [A, B], [A, B] and [C] give two
   * rows, ([A, B], 2) and ([C], 1), and each row becomes a CategoryCount of the mapped categories.
   */
  @Override
  public Stream<CategoryCount> getCategoryCounts(NodeSetRequest request) {
    var builder   = queryFactory.create(request);
    var query     = builder.getQuery();
    var factory   = query.getFactory();

    var n = builder.nodeVariable(request) ;

    query.add(
      factory.match(n),
      factory.returning(
        factory.projection(factory.labels(n).as(
          "categories"),
          factory.countNode(n).as("count")))
    );

    return QueryExecutor.execute(session, query)
      .map(ResultRecord::new)
      .map(r -> CategoryCount.of(
        r.getMappedSet("categories", String.class, categoryMapper::toCategory),
          ValueUtils.toLong(r.get("count"))));
  }

  /**
   * Counts neighbours of the request's node per neighbour label list, relationship type and
   * direction. Relationships of any type are matched in both directions, and the CASE expression
   * tags each one with a direction. A self-loop (b equals n) gets the list [INCOMING, OUTGOING], a
   * relationship whose start node is b gets OUTGOING, and any other keeps INCOMING. The self-loop
   * branch must come first, because a self-loop's start node also equals b. UNWIND yields one row
   * per list element and one row for a single string, so a self-loop is counted under both
   * directions. count(distinct b) counts each neighbour once per group.
   */
  @Override
  public Stream<RelationshipCount> getRelationshipCounts(NodeRequest request) {
    var builder   = queryFactory.create(request);
    var query     = builder.getQuery();
    var factory   = query.getFactory();
    var n    = builder.nodeVariable(request);
    var b    = factory.node("b");
    var r    = factory.relationship(n, RelationshipTypeFilter.ANY, b,
      Direction.BIDIRECTIONAL, "r");

    query.add(
      factory.match(n),
      factory.matchPath(factory.path(r)),
      factory.withItems(n, b, r,
        factory.caseExpression(factory.literal(Direction.INCOMING.name()))
          .when(factory.equal(n.idRef(), b.idRef()), factory.listOf(
            Arrays.asList(factory.literal(Direction.INCOMING.name()),
              factory.literal(Direction.OUTGOING.name()))))
          .when(factory.equal(factory.startNode(r), b.idRef()),
            factory.literal(Direction.OUTGOING.name())).as("directions")),
      factory.unwind(factory.variable("directions"), "direction"),
      factory.returnExpression(factory.projection(factory.distinct(factory.labels(b)).as("labels"),
        factory.variable("direction"),
        factory.count(factory.distinct(b)).as("cnt"))
        .add(factory.type(r).as("rel_type")))
    );

    return QueryExecutor.execute(session, query)
      .map(ResultRecord::new)
      .map(rec -> {
        var typeNames = rec.getMappedSet("labels", String.class,
          categoryMapper::toCategory);
        var relType   = rec.getMapped("rel_type", relTypeMapper::toRelationType);
        var direction = rec.getString("direction");
        var count = rec.getLong("cnt");

        // Direction.valueOf can parse the column because the query only emits names of Direction
        // constants.
        return RelationshipCount.of(typeNames, relType,
          Direction.valueOf(direction), count);
      });
  }

  /**
   * Returns one distinct row per matched node with its id, label, description and categories, plus
   * the predecessorID parameter. That column is read as a set of ids wrapped in ContextId, and the
   * object gets a stream of them together with the set's size as its predecessor count.
   */
  @Override
  public Stream<ExplorationObject> getExplorationObjectsWithPredecessors(NodeRequest request,
    ObjectConfig config) {
    Logger.debug("Fetching explorationObjects for {}", request);
    Logger.debug("Object config {}", config);

    var builder = queryFactory.create(request);
    var factory = builder.getFactory();
    var predecessorIdParam = builder.parameter("predecessorID");
    var query = builder.getQuery();
    var n = builder.nodeVariable(request);

    query.add(factory.returnExpression(
      factory.distinct(factory.projection(
        factory.id(n).as("nodeId"),
        predecessorIdParam,

        QueryHelper.buildNamedQuery(config.getLabelConfig(), n,
          "rdfsLabel", factory, predicateMapper),
        QueryHelper.buildNamedQuery(config.getDescriptionConfig(), n,
          "rdfsDescription", factory, predicateMapper),
        factory.labels(n).as("categories")
        )
      )
    ));

    return QueryExecutor.execute(session, query)
      .map(ResultRecord::new)
      .map(r -> {
        var predecessors = r.getSet("predecessorID", Long.class, ContextId::of);
        return ExplorationObjects.withPredecessors(
          SimpleGraphNode.of(
            r.getLong("nodeId"),
            r.getString("rdfsLabel"),
            r.getString("rdfsDescription"),
            r.getString("imageUrl"),
            r.getMappedCollection("categories", String.class, categoryMapper::toCategory)
          ),
          predecessors.stream(),
          predecessors.size()
        );
      });
  }

  /**
   * Works like getExplorationObjectsWithPredecessors, but with a single predecessor count instead
   * of the id list; the count is projected only when the request names a predecessor.
   */
  @Override
  public Stream<ExplorationObject> getExplorationObjects(NodeRequest request,
    ObjectConfig config) {
    Logger.debug("Fetching explorationObjects for {}", request);
    Logger.debug("ObjectConfig: {}", config);

    boolean hasPredecessorCount = request.getPredecessor().isPresent();

    var builder = queryFactory.create(request);
    // the predecessor count is only projected for requests with a predecessor
    var predecessorCountParam = hasPredecessorCount ?
      builder.countParameter("predecessorCount") : null;
    var query = builder.getQuery();
    var factory = builder.getFactory();
    var n = builder.nodeVariable(request);

    // addIf gets the flag together with the parameter, which is null when the request has no
    // predecessor.
    query.add(factory.returnExpression(
      factory.distinct(factory.projection(
          factory.id(n).as("nodeId"),

          QueryHelper.buildNamedQuery(config.getLabelConfig(), n,
            "rdfsLabel", factory, predicateMapper),
          QueryHelper.buildNamedQuery(config.getDescriptionConfig(), n,
            "rdfsDescription", factory, predicateMapper),
          factory.labels(n).as("categories")).addIf(predecessorCountParam,
          hasPredecessorCount)
      )
    ));

    // Without a predecessor the row has no predecessorCount column, so 0 is used instead of
    // reading it.
    return QueryExecutor.execute(session, query)
      .map(ResultRecord::new)
      .map(r -> ExplorationObjects.withPredecessorCount(
        SimpleGraphNode.of(
          r.getLong("nodeId"),
          r.getString("rdfsLabel"),
          r.getString("rdfsDescription"),
          r.getString("imageUrl"),
          r.getMappedCollection("categories", String.class, categoryMapper::toCategory)
        ),
        hasPredecessorCount ? r.getLong("predecessorCount") : 0
      ));
  }

  /**
   * Counts distinct nodes that match the request; a single-node request returns 1 without touching
   * the database.
   */
  @Override
  public long countMatchingNodes(NodeSetRequest request) {
    if (request.isSingleNode()) return 1;

    var builder = queryFactory.create(request);
    var factory = builder.getFactory();
    var query   = builder.getQuery();
    var n       = builder.nodeVariable(request);

    query.add(factory.returnExpression(factory.count(factory.distinct((n)))
        .as("count")));

    // try-with-resources closes the result stream once the first row is read. An empty result, or
    // a row whose count maps to null, leaves the Optional empty and ends in a RuntimeException.
    try (var stream = QueryExecutor.execute(session, query)) {
      return stream.findFirst()
        .map(m -> m.get("count"))
        .map(ValueUtils::toLong)
        .orElseThrow(RuntimeException::new);
    }
  }

  /**
   * Returns the predecessorIds parameter back as ids: UNWIND yields one row per element and
   * DISTINCT drops repeats, so [4, 4, 7] gives 4 and 7, each wrapped by ContextId.of.
   */
  @Override
  public Stream<Label2> getPredecessors(NodeRequest request) {
    var builder = queryFactory.create(request);
    var predecessorsParam = builder.parameter("predecessorIds");
    var query = builder.getQuery();
    var factory = builder.getFactory();
    // This variable name must match the predecessorId column read from each row.
    var predecessorParam = factory.variable("predecessorId");

    query.add(
      factory.unwindAs(predecessorsParam, predecessorParam),
      factory.returnExpression(factory.distinct(predecessorParam)));

    return QueryExecutor.execute(session, query)
      .map(ResultRecord::new)
      .mapToLong(r -> r.getLong("predecessorId"))
      .mapToObj(ContextId::of);
  }

}
