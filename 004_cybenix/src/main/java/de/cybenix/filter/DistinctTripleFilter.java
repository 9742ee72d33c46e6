/*
 * Predicate that rejects an IdTriple equal to the previously accepted one. Only consecutive
 * repeats are removed: T, T, U, T yields T, U, T.
 */
package de.cybenix.filter;

import de.cybenix.core.index.triples.IdTriple;

import java.util.function.Predicate;

public class DistinctTripleFilter implements Predicate<IdTriple>{
  // Copy of the last accepted element; consecutive duplicates are rejected
  private final IdTriple last = new IdTriple();
  
  public DistinctTripleFilter () {
  }

  public boolean accept(IdTriple quad) {
    if(last.equals(quad)) {
      return false;
    }
    // Stores a copy, so the comparison still holds when the caller mutates its triple afterwards.
    last.copyFrom(quad);
    return true;
  }

  @Override
  public boolean test(IdTriple quad) {
    return accept(quad);
  }

}
