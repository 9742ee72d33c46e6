/*
 * Predicate that rejects a PositionedQuad equal to the last accepted one. Only adjacent duplicates
 * are removed: A, A, B, A passes A, B, A.
 */
package de.cybenix.filter;

import de.cybenix.bitmap.quad.PositionedQuad;

import java.util.function.Predicate;

public class DistinctHeadFilter implements Predicate<PositionedQuad>{
  // Copy of the last accepted element; consecutive duplicates are rejected
  private final PositionedQuad last = new PositionedQuad();
  
  public DistinctHeadFilter () {
  }

  public boolean accept(PositionedQuad quad) {
    if(last.equals(quad)) {
      return false;
    }
    // The fields are copied into the held instance instead of keeping the caller's reference, so a
    // caller may reuse one mutable quad for every call.
    last.copyFromPositioned(quad);
    return true;
  }

  @Override
  public boolean test(PositionedQuad quad) {
    return accept(quad);
  }

}
