/*
 * Joins predicates into one parenthesised Cypher conjunction, and offers a stream collector that
 * builds such a conjunction but unwraps the trivial cases.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class AndPredicate extends ElementList<AndPredicate, Predicate2> implements Predicate {
  AndPredicate(Collection<? extends Predicate2> elements) {
    super(elements);
  }

  @Override
  protected AndPredicate self() {
    return this;
  }

  @Override
  public String toCypher(QueryParams context) {
    // An empty conjunction has nothing to render, so this throws CypherBuildException instead of
    // emitting an empty pair of parentheses.
    if (this.getElements().isEmpty()) throw new CypherBuildException("Empty or clause");

    var joined = this.getElements().stream()
      .map(x -> x.toCypher(context))
      .collect(Collectors.joining(" AND "));
    // Example: predicates a and b render as (a AND b); the parentheses keep the group intact when
    // it is nested inside an OR or a NOT.
    return '(' + joined + ')';
  }

  @Override
  public String toString() {
    return toCypher(QueryParams.forDisplay());
  }

  public static Collector<Predicate2, AndPredicate, Optional<Predicate2>> collector() {
    return toCollectorWith(
      () -> new AndPredicate(new ArrayList<>()),
      it -> {
        // Collector result: no predicates gives Optional.empty(), one gives that predicate itself
        // without an AND wrapper, and two or more give this AndPredicate.
        if (it.size() == 0) return Optional.empty();
        if (it.size() == 1) return Optional.of(it.getElements().get(0));
        return Optional.of(it);
      }
    );
  }
}
