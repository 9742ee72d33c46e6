/*
 * Joins two index sources, in this code a builder's OUT and IN indexes, into one. Each
 * openIterator call opens fresh iterators on both, copies the entries of the second through the
 * supplier, and either merges the two in comparator order or appends the second after the first.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.core.cursor.iteration.CopyingIterator;
import de.cybenix.core.triples.merge.iteration.ConcatIterator;
import de.cybenix.core.triples.merge.iteration.SortedMergeIterator;
import de.cybenix.core.triples.model.Triple2;
import de.cybenix.core.triples.model.TripleComparator;
import de.cybenix.core.triples.model.iteration.TripleIterator;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class BothWaysIndex<T extends Triple2> implements IndexSource<T> {

  protected BothWaysIndex(
      final IndexSource<T> first,
      final IndexSource<T> second,
      final Supplier<T> supplier,
      final @Nullable TripleComparator filterMode) {
    this.first = first;
    this.second = second;
    this.supplier = supplier;
    this.filterMode = filterMode;
  }

  private final IndexSource<T> first;
  private final IndexSource<T> second;
  private final Supplier<T> supplier;
  private final @Nullable TripleComparator filterMode;

  @Override
  public TripleIterator<T> openIterator() {
    // The first iterator is used as returned; only the second is wrapped in a copying iterator
    // that uses the supplier.
    final var iterator1 = this.first.openIterator();
    final TripleIterator<T> iterator2 =
        new CopyingIterator<>(this.second.openIterator(), this.supplier);
    // With a comparator the two streams become one sorted stream; without one, every entry of the
    // first comes before any of the second.
    if (this.filterMode != null) {
      return new SortedMergeIterator<>(
          List.of(iterator1, iterator2),
          this.filterMode,
          this.supplier);
    }
    return new ConcatIterator<>(List.of(iterator1, iterator2));
  }
}
