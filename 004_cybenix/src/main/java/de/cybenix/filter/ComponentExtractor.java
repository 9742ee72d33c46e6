/*
 * Function that pulls one id (subject, predicate or object) out of a triple, with the position
 * fixed by the TripleRole given at construction.
 */
package de.cybenix.filter;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;

import java.util.function.Function;

public class ComponentExtractor<E extends IdTriple> implements Function<E, Long> {

  private final TripleRole component;

  public ComponentExtractor(TripleRole component) {
    this.component = component;
  }

  /**
   * Returns the id boxed as Long; apply delegates here so the extractor can serve as a Function.
   */
  public Long extract(E t) {
    switch (component) {
    case SUBJECT:
      return t.getSubject();
    case PREDICATE:
      return t.getPredicate();
    case OBJECT:
      return t.getObject();
    // Any other role value throws IllegalArgumentException.
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public Long apply(E t) {
    return extract(t);
  }

}
