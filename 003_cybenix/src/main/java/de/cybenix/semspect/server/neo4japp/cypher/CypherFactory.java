/*
 * Builds the nodes of a Cypher syntax tree, one constructor call per method; the node constructors
 * shown are package-private, so code outside the package creates nodes here. Two pieces of state
 * live across calls: a registry that maps a variable name to a single shared NodePattern, and one
 * QueryParams that receives every value bound through literalValue. Queries are assembled from
 * match clauses, a where clause and a return clause, each built here, and then rendered.
 * Registered nodes and bound values both accumulate for the factory's whole lifetime; nothing here
 * removes them.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class CypherFactory {

  /**
   * Registry of node patterns keyed by variable name; it is filled only by symbol() and read only
   * by allSymbols().
   */
  private final Map<String, NodePattern> symbols = new HashMap<>();
  /**
   * Collects the values bound by literalValue; read it back through getParams when the rendered
   * query is run.
   */
  private final QueryParams params = QueryParams.create();

  public HasNoLabelsPredicate hasNoLabels(NodePattern node) {
    return new HasNoLabelsPredicate(node);
  }

  public TypeFunction typeOf(RelationshipPattern relationship) {
    return new TypeFunction(relationship);
  }

  public Predicate2 in(Expression2 left, Expression2 right) {
    return new InExpression(left, right);
  }

  /**
   * Builds an equality between the name of the pattern's start node and the name of its end node.
   */
  public EqualsPredicate endpointsEqual(RelationshipPattern relationship) {
    return equalsPredicate(relationship.getStartNode().asName(), relationship.getEndNode().asName());
  }

  /**
   * Pairs the endNode function of the relationship with the pattern's own end node name.
   */
  public EqualsPredicate endsAtEndNode(RelationshipPattern relationship) {
    return equalsPredicate(endNode(relationship), relationship.getEndNode().asName());
  }

  /**
   * Pairs the startNode function of the relationship with the pattern's end node name, not its
   * start node, so it holds when the relationship begins at the node the pattern ends on.
   */
  public EqualsPredicate startsAtEndNode(RelationshipPattern relationship) {
    return equalsPredicate(startNode(relationship), relationship.getEndNode().asName());
  }

  public EndNodeFunction endNode(RelationshipPattern relationship) {
    return new EndNodeFunction(relationship);
  }

  public StartNodeFunction startNode(RelationshipPattern relationship) {
    return new StartNodeFunction(relationship);
  }

  public MinFunction min(Expression2 value) {
    return new MinFunction(value);
  }

  public MaxFunction max(Expression2 value) {
    return new MaxFunction(value);
  }

  public AddExpression add(Expression2 left, Expression2 right) {
    return new AddExpression(left, right);
  }

  public UnwindClause unwind(Expression expression, String alias) {
    return new UnwindClause(aliased(expression, alias));
  }

  /**
   * The name is unwrapped to its string and re-wrapped by aliased, so all three overloads hand
   * UnwindClause the same kind of aliased item.
   */
  public UnwindClause unwind(Expression expression, QuotedName name) {
    return new UnwindClause(aliased(expression, name.getName()));
  }

  public UnwindClause unwind(AliasedExpression item) {
    return new UnwindClause(item);
  }

  /**
   * Starts a case expression with no when/then branches and the given value as its else result.
   */
  public CaseExpression caseExpression(Operand value) {
    return caseExpression(new ArrayList<>(), value);
  }

  /**
   * Single-branch form: the when/then pair becomes a one-element list, and otherwise becomes the
   * else value.
   */
  public CaseExpression caseExpression(Expression2 when, Expression then, Expression otherwise) {
    return caseExpression(Collections.singletonList(new Pair<>(when, then)), otherwise);
  }

  public CaseExpression caseExpression(List<Pair<Expression2, Expression>> list, Expression elseValue) {
    return new CaseExpression(list, elseValue);
  }

  public NullLiteral nullLiteral() {
    return new NullLiteral();
  }

  public IsNullExpression isNullExpression(Expression2 value) {
    return new IsNullExpression(value);
  }

  public IsNotNullExpression isNotNullExpression(Expression2 value) {
    return new IsNotNullExpression(value);
  }

  /**
   * List.of rejects null elements, so a null argument fails here with NullPointerException instead
   * of at render time.
   */
  public CoalesceFunction coalesce(Expression2... values) {
    return new CoalesceFunction(List.of(values));
  }

  public <T extends ValueExpression> LiteralList<T> emptyCollection() {
    return collectionOf(Collections.emptyList());
  }

  public <T extends ValueExpression> LiteralList<T> singletonCollection(T value) {
    return new LiteralList<>(Collections.singletonList(value));
  }

  public <T extends ValueExpression> LiteralList<T> collectionOf(Collection<? extends T> collection) {
    return new LiteralList<>(collection);
  }

  public AnyType quantifiedList(QuotedName name, ListExpression list, Predicate2 predicate) {
    return new AnyType(name, list, predicate);
  }

  public ToStringFunction toStringOf(Expression2 value) {
    return new ToStringFunction(value);
  }

  public ZonedDateTimeFunction zonedDateTime(Expression2 value) {
    // The second argument is always the fixed string shown; callers cannot supply a different one
    // through this method.
    return new ZonedDateTimeFunction(value, "Z");
  }

  public DateFunction dateOf(Expression2 value) {
    return new DateFunction(value);
  }

  public SkipClause skipClause(long count) {
    return new SkipClause(count);
  }

  public LimitClause limitClause(long count) {
    return new LimitClause(count);
  }

  public QuotedName identifier(String name) {
    return new QuotedName(name);
  }

  public SortItem sortItem(Expression expression, OrderByDirection direction) {
    return new SortItem(expression, direction);
  }

  public OrderByClause sortItems(SortItem... items) {
    return new OrderByClause(Arrays.asList(items));
  }

  public CollectAggregate collectAggregate(Expression expression) {
    return new CollectAggregate(expression);
  }

  /**
   * Wraps the expression in DistinctValue before it goes into COLLECT, so duplicates are dropped
   * by the aggregate.
   */
  public CollectAggregate distinctCollect(Expression expression) {
    return new CollectAggregate(distinctValue(expression));
  }

  /**
   * Uses only the node's variable, wrapped in a QuotedName and marked DISTINCT, so it renders as
   * COUNT (DISTINCT name) and the node's labels play no part.
   */
  public CountAggregate countDistinct(NodePattern node) {
    return new CountAggregate(distinctValue(new QuotedName(node.variable)));
  }

  /**
   * Same as countDistinct but without DISTINCT, so every matched row is counted, duplicates
   * included.
   */
  public CountAggregate count(NodePattern node) {
    return new CountAggregate(new QuotedName(node.variable));
  }

  public CountAggregate count(Operand value) {
    return new CountAggregate(value);
  }

  public NotPredicate not(Predicate2 predicate) {
    return new NotPredicate(predicate);
  }

  public ParameterExpression literalValue(Object value, ValueFormat format) {
    // Registers the value in the factory's shared params and wraps the parameter name that
    // addParameter returns, so the rendered query refers to the value by name instead of inlining
    // it.
    return literalValue(params.addParameter(value), format);
  }

  /**
   * A value whose static type is String selects this overload, so it is treated as a parameter
   * name and nothing is bound; that name has to be present in the params when the query runs.
   */
  public ParameterExpression literalValue(String name, ValueFormat format) {
    return new ParameterExpression(name, format);
  }

  public NumberLiteral numberLiteral(Number number) {
    return new NumberLiteral(number);
  }

  public StringLiteral stringLiteral(String text) {
    return new StringLiteral(text);
  }

  public HasLabelPredicate hasLabel(NodePattern node, String label) {
    return new HasLabelPredicate(node, label);
  }

  public LabelsFunction labelsOf(NodePattern node) {
    return new LabelsFunction(node);
  }

  /**
   * Unwraps the QuotedName to its string and lets AliasedExpression wrap it again, so the alias
   * ends up as a new QuotedName with the same name.
   */
  public AliasedExpression aliased(Expression expression, QuotedName name) {
    return new AliasedExpression(expression, name.getName());
  }

  public AliasedExpression aliased(Expression expression, String alias) {
    return new AliasedExpression(expression, alias);
  }

  // Nested expression lists are flattened into the new list.
  public ExpressionList expressionList(Collection<? extends Expression> expressions) {
    var list = new ArrayList<Expression>();
    for (var expression : expressions) {
      // Flattening goes one level deep: the elements of a nested list are added as they are, so
      // passing a and a list of b and c yields the single list a, b, c.
      if (expression instanceof ExpressionList) {
        list.addAll(((ExpressionList) expression).getElements());
      } else {
        list.add(expression);
      }
    }
    return new ExpressionList(list);
  }

  public ExpressionList expressionList(Expression... expressions) {
    return expressionList(Arrays.asList(expressions));
  }

  public DistinctValue distinctValue(Expression expression) {
    return new DistinctValue(expression);
  }

  public ReturnExpressionClause returnValue(Expression expression) {
    return new ReturnExpressionClause(expression);
  }

  public ReturnDistinctClause returnDistinct(Expression expression) {
    return new ReturnDistinctClause(expression);
  }

  public IdFunction idOf(VariableBearing value) {
    return new IdFunction(value);
  }

  public RawExpression rawFragment(String text) {
    return new RawExpression(text);
  }

  public EqualsPredicate equalsPredicate(Operand left, Operand right) {
    return new EqualsPredicate(left, right);
  }

  public GreaterThanPredicate greaterThan(Operand left, Operand right) {
    return new GreaterThanPredicate(left, right);
  }

  public LessThanPredicate lessThan(Operand left, Operand right) {
    return new LessThanPredicate(left, right);
  }

  public RegexPredicate regexMatch(Operand left, ValueExpression right) {
    return new RegexPredicate(left, right);
  }

  public PropertyAccess propertyAccess(VariableBearing entity, String property) {
    return new PropertyAccess(entity, property);
  }

  public LowerCaseFunction toLower(Expression2 value) {
    return new LowerCaseFunction(value);
  }

  public ContainsExpression contains(Expression2 left, Expression2 right) {
    return new ContainsExpression(left, right);
  }

  public AndPredicate andPredicate(Collection<? extends Predicate2> predicates) {
    return new AndPredicate(predicates);
  }

  public AndPredicate andPredicate(Predicate2... predicates) {
    return andPredicate(Arrays.asList(predicates));
  }

  public OrPredicate orPredicate(Predicate2 left, Predicate2 right) {
    return new OrPredicate(Arrays.asList(left, right));
  }

  public OrPredicate orPredicate(Collection<? extends Predicate2> predicates) {
    return new OrPredicate(predicates);
  }

  public PatternPath patternList(RelationshipPattern... relationships) {
    return new PatternPath(relationships);
  }

  public MatchClause matchClause(Renderable pattern) {
    return new MatchClause(pattern);
  }

  /**
   * Private, so queries are built only through the public query overloads, which each supply the
   * projection chain.
   */
  private Query queryClause(List<MatchClause> matches, WhereClause where, ProjectionClause projection, ReturnClause returnClause) {
    return new Query(matches, where, projection, returnClause);
  }

  public ReturnVariableClause returnVariable(NodePattern node) {
    return new ReturnVariableClause(node);
  }

  public WhereClause whereClause(RenderableExpression... conditions) {
    return whereClause(Arrays.asList(conditions));
  }

  public WhereClause whereClause(Collection<RenderableExpression> conditions) {
    return new WhereClause(conditions);
  }

  private ProjectionChain projectionChain(WithClause... clauses) {
    return new ProjectionChain(clauses);
  }

  /**
   * A call with a single expression resolves to this overload and passes it unwrapped; calls with
   * two or more go through expressionList, which flattens nested lists.
   */
  public WithClause groupBy(Expression expression) {
    return new WithClause(expression);
  }

  public WithClause groupBy(Expression... expressions) {
    return new WithClause(expressionList(expressions));
  }

  public WithClause withDistinct(Expression... expressions) {
    // DISTINCT is applied once in front of the whole comma-joined list, not to each element, so
    // withDistinct(a, b) distinguishes rows by the pair a, b.
    return groupBy(distinctValue(expressionList(expressions)));
  }

  // Returns the node registered under this name, creating it on first use, and adds the given labels.
  public NodePattern symbol(String name, String... labels) {
    // Because the instance is shared, labels added by a later call also show up in every clause
    // already built with this node.
    var node = symbols.computeIfAbsent(name, NodePattern::new);
    node.addLabels(Arrays.asList(labels));
    return node;
  }

  public RelationshipType relationshipType(String label) {
    return new RelationshipType(label);
  }

  /**
   * The variable may be null; the pattern is then unnamed, so using it as an expression or calling
   * variableName throws MissingNameException.
   */
  public RelationshipPattern relationshipPattern(NodePattern startNode, RelationshipType label, NodePattern endNode, Direction direction, @Nullable String variable) {
    return new RelationshipPattern(startNode, label, endNode, direction, variable);
  }

  public RelationshipPattern relationshipPattern(NodePattern startNode, String labelName, NodePattern endNode, Direction direction, @Nullable String variable) {
    return relationshipPattern(startNode, relationshipType(labelName), endNode, direction, variable);
  }

  /**
   * This overload and the next give a pattern with no variable name.
   */
  public RelationshipPattern relationshipPattern(NodePattern startNode, String labelName, NodePattern endNode, Direction direction) {
    return relationshipPattern(startNode, labelName, endNode, direction, null);
  }

  public RelationshipPattern relationshipPattern(NodePattern startNode, RelationshipType label, NodePattern endNode, Direction direction) {
    return relationshipPattern(startNode, label, endNode, direction, null);
  }

  public Query query(List<MatchClause> matches, WhereClause where, ReturnClause returnClause) {
    // Every query overload passes a projection chain built with no WithClause, so queries made
    // here have nothing between the match and return parts.
    return queryClause(matches, where, projectionChain(), returnClause);
  }

  public Query query(MatchClause pattern, WhereClause where, ReturnClause returnClause) {
    return queryClause(Collections.singletonList(pattern), where, projectionChain(), returnClause);
  }

  /**
   * Wraps the pattern in a MatchClause and the expression in a RETURN clause before building the
   * query.
   */
  public Query query(Renderable pattern, WhereClause where, Expression expression) {
    return queryClause(Collections.singletonList(matchClause(pattern)), where, projectionChain(), returnValue(expression));
  }

  /**
   * Returns every node registered through symbol() as a set.
   */
  public Set<NodePattern> allSymbols() {
    return CollectionUtils.copySet(symbols.values());
  }

  public QueryParams getParams() {
    return params;
  }

  public AsteriskExpression asterisk() {
    return new AsteriskExpression();
  }

  public CurrentDateTimeFunction currentDateTime() {
    return new CurrentDateTimeFunction();
  }

  public NullCheckExpression nullCheck(Expression2 value) {
    return new NullCheckExpression(value);
  }

  /**
   * Declared to return the Predicate interface, unlike the neighbouring methods, which return the
   * concrete class.
   */
  public Predicate isNotNull(Operand value) {
    return new IsNotNullPredicate(value);
  }
}
