/*
 * Predicate that rejects an OrderedQuad equal to the one accepted just before it. Only runs of
 * consecutive duplicates collapse; a repeat after another quad passes again.
 */
package de.cybenix.filter;

import de.cybenix.bitmap.quad.OrderedQuad;

import java.util.function.Predicate;

public class DistinctStatementFilter implements Predicate<OrderedQuad>{
  // Copy of the last accepted element; consecutive duplicates are rejected
  private final OrderedQuad last = new OrderedQuad();
  
  public DistinctStatementFilter () {
  }

  public boolean accept(OrderedQuad quad) {
    if(last.equals(quad)) {
      return false;
    }
    // Copying keeps this filter independent of later changes the caller makes to the quad it
    // passed.
    last.copyFrom(quad);
    return true;
  }

  @Override
  public boolean test(OrderedQuad quad) {
    return accept(quad);
  }

}
