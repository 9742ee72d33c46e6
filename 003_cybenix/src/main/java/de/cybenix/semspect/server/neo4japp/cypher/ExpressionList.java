/*
 * Comma-separated list of expressions, used where Cypher takes several items, such as the
 * factory's groupBy, plus a stream collector that unwraps the trivial cases.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class ExpressionList extends ElementList<ExpressionList, Expression> implements Expression {

  ExpressionList(Collection<Expression> expressions) {
    super(expressions);
  }

  @Override
  protected ExpressionList self() {
    return this;
  }

  @Override
  public String render(QueryParams params) {
    // Elements are joined with a comma and a space, with no parentheses added, unlike the AND and
    // OR predicates; an empty list renders as nothing.
    return getElements().stream()
      .map(x -> x.render(params))
      .collect(Collectors.joining(", "));
  }

  public static Collector<Expression, ExpressionList, Optional<Expression>> collector() {
    return toCollectorWith(
      () -> new ExpressionList(new ArrayList<>()),
      expressionList -> {
        // Collector result: zero elements gives Optional.empty(), one gives that expression
        // itself, and more give the list, so collecting a and b renders as a, b.
        if (expressionList.size() == 0) return Optional.empty();
        if (expressionList.size() == 1) return Optional.of(expressionList.getElements().get(0));
        return Optional.of(expressionList); });
  }
}
