/*
 * Builds KeyResultIndex queries over plain id triples, following the handle builder but without a
 * filtered flag. Constructors copy the incoming triple into a new IdTriple. String triples are
 * encoded with the store's dictionary first. OUT uses the configuration directly. IN swaps bounds
 * and type sets, reverses subject and object through copyPattern, and maps the fixed order through
 * reverseDirection.
 */
package de.cybenix.semspect.store.indices.combined;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

public class KeyIndexBuilder extends IndexBuilder<IdTriple, KeyIndexBuilder> {

  public KeyIndexBuilder(IdTriple pattern, CtcIndices store) {
    // The pattern is copied into a new IdTriple before IndexBuilder sees it.
    super(new IdTriple(pattern), IdTriple::new, store);
  }
  public KeyIndexBuilder(IdTriple pattern, boolean fixed, CtcIndices store) {
    super(new IdTriple(pattern), fixed, IdTriple::new, store);
  }
  public KeyIndexBuilder(final StringTriple pattern, final CtcIndices store) {
    this(pattern.encode(store.getDictionary()), store);
  }
  public KeyIndexBuilder(final StringTriple pattern, boolean fixed, final CtcIndices store) {
    this(pattern.encode(store.getDictionary()), fixed, store);
  }

  protected KeyIndexBuilder selfKey() { return this; }
  @Override
  public IndexSource<IdTriple> openDirection(EdgeDirection dir) {
    if (dir.equals(EdgeDirection.OUT)) {
      return new KeyResultIndex(nodeId, store, lowerBound, upperBound, includedTypes, excludedTypes, pattern, factory, inclusive, fixedDirection, ordered, fixedPattern, strict);
    } else {
      var reverseKey = copyPattern();
      var reverseDir = reverseDirection();
      // Upper and lower bounds, and excluded and included types, are passed in swapped slots for
      // the reverse side.
      return new KeyResultIndex(nodeId, store, upperBound, lowerBound, excludedTypes, includedTypes, reverseKey, factory, inclusive, reverseDir, ordered, fixedPattern, strict);
    }
  }

  @Override
  protected KeyIndexBuilder self() { return selfKey(); }
}
