/*
 * Function that reads either the subject or the object id of a triple, with the choice fixed by
 * the PairRole given at construction.
 */
package de.cybenix.filter;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;

import java.util.function.Function;

public class EndpointExtractor<E extends IdTriple> implements Function<E, Long> {

  private final PairRole endpoint;

  public EndpointExtractor(PairRole endpoint) {
    this.endpoint = endpoint;
  }

  /**
   * Returns the id boxed as Long; apply delegates here.
   */
  public Long extract(E t) {
    switch (endpoint) {
    case SUBJECT:
      return t.getSubject();
    case OBJECT:
      return t.getObject();
    // Any other PairRole value throws IllegalArgumentException.
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public Long apply(E t) {
    return extract(t);
  }

}
