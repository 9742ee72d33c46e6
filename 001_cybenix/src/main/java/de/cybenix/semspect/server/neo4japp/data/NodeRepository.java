/*
 * Answers node lookups for the core NodeStore interface on the shared Database. countNodes and
 * getCategories open their own transaction, run one statement and expect a single row, while
 * getNodes builds its query through a QueryBuilderFactory builder and streams rows via
 * QueryExecutor. categoryMapper turns label strings from the database into categories. The label
 * and description columns come from the category's definition via labelMapper and QueryHelper.
 * getName always answers empty.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.exceptions.NodeNotFoundException;
import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.GraphNode;
import de.cybenix.semspect.server.core.model.Label2;
import de.cybenix.semspect.server.core.model.SimpleGraphNode;
import de.cybenix.semspect.server.core.model.request.NodeRequests;
import de.cybenix.semspect.server.core.service.mapping.category.CategoryMapper;
import de.cybenix.semspect.server.core.service.mapping.definition.DefinitionMapper;
import de.cybenix.semspect.server.core.service.mapping.definition.PredicateMapper;
import de.cybenix.semspect.server.core.service.mapping.node.NodeStore;
import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.semspect.server.neo4japp.db.GraphTransaction;
import de.cybenix.semspect.server.neo4japp.db.NoResultException;
import de.cybenix.semspect.server.neo4japp.db.NonUniqueResultException;
import de.cybenix.semspect.server.neo4japp.db.QueryExecutor;
import de.cybenix.semspect.server.neo4japp.db.ResultRecord;
import de.cybenix.semspect.server.neo4japp.db.ResultUtils;
import de.cybenix.semspect.server.neo4japp.db.ValueUtils;
import de.cybenix.semspect.server.neo4japp.db.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.db.query.QueryBuilderFactory;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.neo4j.graphdb.Result;

public class NodeRepository implements NodeStore {

  private final Database session;
  /**
   * Gives the definition of a category and, from it, the label and description property configs.
   */
  private final DefinitionMapper labelMapper;
  private final CategoryMapper categoryMapper;
  private final PredicateMapper predicateMapper;
  private final QueryBuilderFactory queryFactory;

  private NodeRepository(Database session,
    DefinitionMapper labelMapper,
    CategoryMapper categoryMapper,
    PredicateMapper predicateMapper,
    QueryBuilderFactory queryFactory) {
    this.session = session;
    this.labelMapper = labelMapper;
    this.categoryMapper = categoryMapper;
    this.predicateMapper = predicateMapper;
    this.queryFactory = queryFactory;
  }

  public static NodeRepository create(Database session,
    DefinitionMapper labelMapper,
    CategoryMapper categoryMapper,
    PredicateMapper predicateMapper,
    QueryBuilderFactory queryFactory) {
    return new NodeRepository(session, labelMapper, categoryMapper,
      predicateMapper, queryFactory);
  }

  /**
   * Counts every node in the database, regardless of category.
   */
  @Override
  public long countNodes() {
    long count;

    // Resources close in reverse order, so the Result is closed before the transaction it belongs
    // to.
    try (GraphTransaction transaction = session.openTransaction();
         Result result = transaction
           .execute("match (n) return count(n) as cnt");
    ) {

      ResultRecord rec = new ResultRecord<>(ResultUtils.singleRow(result));
      count = rec.getLong("cnt");
    }

    return count;
  }

  @Override
  public Stream<GraphNode> getNodes(Category type) {

    // fetch all relevant properties of the nodes of a given category
    var request     = NodeRequests.of(ContextId.of("gen_Id"), type);
    var builder     = queryFactory.create(request);
    var factory     = builder.getFactory();
    // Looked up once and used for both the label and the description column.
    var definition  = labelMapper.getDefinition(type);
    var query       = builder.getQuery();
    var n           = builder.nodeVariable(request);

    query.add(factory.match(
        n));

    // Rows carry id, rdfsLabel, rdfsDescription and the raw label list, which categoryMapper turns
    // into categories when the rows are mapped.
    var nClause = factory.projection(
      factory.id(n).as("id"),
      QueryHelper.buildNamedQuery(labelMapper.getLabelProperty(definition).getConfig(),
        n, "rdfsLabel", factory, predicateMapper),
      QueryHelper.buildNamedQuery(labelMapper.getDescriptionProperty(definition).getConfig(),
        n, "rdfsDescription", factory, predicateMapper),
      factory.labels(n).as("categories"));

    query.add(factory.returning(nClause));

    return QueryExecutor.execute(session, query)
      .map(ResultRecord::new)
      .map(rec -> SimpleGraphNode.of(
        rec.getLong("id"),
        rec.getString("rdfsLabel"),
        rec.getString("rdfsDescription"),
        rec.getString("imageUrl"),
        rec.getMappedCollection("categories", String.class, categoryMapper::toCategory)
      ));
  }

  /**
   * Builds a standalone query with a fresh CypherFactory rather than a request builder: match n
   * where its id equals the node's id, and return its labels. Labels that the mapper maps to an
   * empty Optional are dropped, and distinct removes repeats while keeping first-seen order, so
   * two labels mapped to one category yield it once.
   */
  @Override
  public List<Category> getCategories(Label2 labelNode) {
    var factory = new CypherFactory();
    var n       = factory.node("n");
    var query   = factory.matchReturning(
      n,
      factory.where(factory.equal(factory.id(n),
        factory.value(labelNode.getId()))),
      factory.labels(n).as("labels"));
    List<Category> result;

    try (GraphTransaction transaction = session.openTransaction();
         Result record = transaction.execute(query.toCypher(factory.renderContext()))
    ) {
      var row = ResultUtils.singleRow(record);

      Stream<String> typeNames = ValueUtils.toStream(
          row.get("labels"), String.class);

      result = typeNames
        .map(categoryMapper::toCategory)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .distinct().collect(Collectors.toList());
    } catch (NoResultException e) {
      // no node with this id
      throw new NodeNotFoundException(Set.of(labelNode.getKey()));
    } catch (NonUniqueResultException e) {
      // Several rows for one id are reported as UnsupportedQueryException, with the original
      // exception as cause.
      throw new UnsupportedQueryException(e);
    }

    return result;
  }

  /**
   * No name lookup is done here; every node gets an empty Optional.
   */
  @Override
  public Optional<String> getName(Label2 node) {
    return Optional.empty();
  }

}
