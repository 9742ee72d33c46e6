package de.cybenix.semspect.store.indices.combined;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.query.iterator.CopyingIterator;

import java.util.List;
import java.util.function.Supplier;

/**
 * Index source combining two index sources: merged in the given order, or concatenated if no order is given.
 */
public class MergedIndex<T extends IdTriple> implements IndexSource<T> {
  private final IndexSource<T> first;
  private final IndexSource<T> second;
  private final Supplier<T> supplier;
  private final TripleOrder direction;

  protected MergedIndex(final IndexSource<T> first, final IndexSource<T> second, final Supplier<T> supplier, TripleOrder direction) {
    this.first = first;
    this.second = second;
    this.supplier = supplier;
    this.direction = direction;
  }
  @Override
  public SizedTripleIterator<T> open(){
    // Both sources are opened on every call, so each open returns new iterators.
    var itOut = first.open();
    // Only the second source's rows pass through a CopyingIterator that builds copies from the
    // supplier; the first source's rows are used as they come.
    var itIn = new CopyingIterator<T>(second.open(), supplier);
    if (direction != null){
      // The merge interleaves both iterators by direction, so both are expected to be sorted in
      // that order.
      return new MergeCursor<T>(List.of(itOut, itIn), this.direction, supplier);
    }
    else {
      // With no direction, every row of the first source comes before any row of the second.
      return new ConcatCursor<T>(List.of(itOut, itIn));
    }
  }
}
