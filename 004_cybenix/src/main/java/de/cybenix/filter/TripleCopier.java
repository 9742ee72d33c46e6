package de.cybenix.filter;

import de.cybenix.core.index.triples.IdTriple;

import java.util.function.Function;

/**
 * Copies into one shared instance; results must be copied before the next call if kept.
 */
public class TripleCopier<T extends IdTriple> implements Function<T, IdTriple> {

  // Reused for every call; the returned instance is overwritten by the next call
  protected IdTriple copy = new IdTriple();

  public IdTriple copy(T t) {
    copy.setAll(t.getObject(), t.getPredicate(), t.getSubject());
    return copy;
  }

  @Override
  public IdTriple apply(T t) {
    return copy(t);
  }

}
