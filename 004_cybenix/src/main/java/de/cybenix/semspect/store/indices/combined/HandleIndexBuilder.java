/*
 * Turns a positioned quad pattern plus the query options held in IndexBuilder into a
 * HandleResultIndex for one edge direction. The OUT direction passes the configuration through
 * unchanged. The IN direction swaps the lower and upper bounds, swaps the included and excluded
 * type sets, uses a copy of the pattern with subject and object exchanged, and reverses the fixed
 * order. The filtered flag defaults to true and reaches the result index as its grouped switch.
 */
package de.cybenix.semspect.store.indices.combined;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.bitmap.quad.StringQuad;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

public class HandleIndexBuilder extends IndexBuilder<PositionedQuad, HandleIndexBuilder> {
  /**
   * Passed to HandleResultIndex as the grouped argument, so true selects object-value binding of
   * results.
   */
  private boolean filtered = true;

  public HandleIndexBuilder(final OrderedQuad quad, final CtcIndices store) {
    super(new PositionedQuad(quad), PositionedQuad::new, store);
  }
  public HandleIndexBuilder(final OrderedQuad quad, boolean fixed, final CtcIndices store) {
    super(new PositionedQuad(quad), fixed, PositionedQuad::new, store);
  }
  /**
   * Delegates first and then assigns filtered, so the explicit argument replaces the default of
   * true.
   */
  public HandleIndexBuilder(final OrderedQuad quad, boolean fixed, final CtcIndices store, boolean filtered) {
    this(quad, fixed, store);
    this.filtered = filtered;
  }

  public HandleIndexBuilder(final StringQuad quad, final CtcIndices store) {
    // The string quad is encoded through the store's dictionary before the OrderedQuad constructor
    // wraps it in a PositionedQuad.
    this(quad.toOrderedQuad(store.getDictionary()), store);
  }
  public HandleIndexBuilder(final StringQuad quad, boolean fixed, final CtcIndices store) {
    this(quad.toOrderedQuad(store.getDictionary()), fixed, store);
  }

  public boolean isFiltered() {
    return filtered;
  }
  public HandleIndexBuilder setFiltered(boolean filtered) {
    this.filtered = filtered;
    return this;
  }
  protected HandleIndexBuilder selfHandle() { return this; }

  @Override
  public IndexSource<PositionedQuad> openDirection(EdgeDirection dir) {
    if (dir.equals(EdgeDirection.OUT)) {
      // Bounds, type sets, pattern and order are passed exactly as configured.
      return new HandleResultIndex(nodeId, store, lowerBound, upperBound, includedTypes, excludedTypes, pattern, factory, inclusive, fixedDirection, ordered, fixedPattern, filtered, strict);
    } else {
      var reverseQuad = copyPattern();
      var reverseDir = reverseDirection();
      // Argument order carries the reversal: upperBound goes into the lower-bound slot and
      // excludedTypes into the included slot.
      return new HandleResultIndex(nodeId, store, upperBound, lowerBound, excludedTypes, includedTypes, reverseQuad, factory, inclusive, reverseDir, ordered, fixedPattern, filtered, strict);
    }
  }

  @Override
  protected HandleIndexBuilder self() { return selfHandle(); }
}
