/*
 * HandleIndex builds one of these for each direction. collectIterators asks each IndexLookup
 * operator for an iterator on the target, keeps the non-empty ones and, when filtering, wraps them
 * in copying iterators. combineIterators merges them in the quad order derived from the filter
 * mode. The reverse flag decides whether wrapIterator also attaches node info.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.NodeInfo;
import de.cybenix.core.cursor.iteration.CopyingIterator;
import de.cybenix.core.cursor.iteration.IdAssigningIterator;
import de.cybenix.core.cursor.iteration.NodeIdAssigningIterator;
import de.cybenix.core.triples.merge.iteration.SortedMergeIterator;
import de.cybenix.core.triples.model.TripleComparator;
import de.cybenix.core.triples.model.iteration.TripleIterator;
import de.cybenix.rdf.bitmap.quadruples.Cell;
import de.cybenix.rdf.bitmap.quadruples.QuadOrder;
import de.cybenix.semspect.store.indices.IndexLookup;
import de.cybenix.semspect.store.indices.IndexOperator;
import de.cybenix.semspect.store.indices.property.ClosureIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Cursor index over {@link Cell} targets. Depending on its flag, each
 * iterator is wrapped together with the node info of its id.
 */
public class FlaggedHandleIndex extends AbstractCursorIndex<Cell> {

  /**
   * When true, wrapIterator passes the node info to a NodeIdAssigningIterator; HandleIndex fills
   * this from its cached setting.
   */
  private final boolean reverse;

  protected FlaggedHandleIndex(
      final @Nullable Long id,
      final ClosureIndices indices,
      final ClassNode lowerBound,
      final ClassNode upperBound,
      final Set<Integer> includedIds,
      final Set<Integer> excludedIds,
      final Cell target,
      final Supplier<Cell> supplier,
      final boolean ascending,
      final @Nullable TripleComparator filterMode,
      final boolean filtered,
      final boolean fromSource,
      final boolean reverse,
      final boolean skipHidden) {
    super(
        id,
        indices,
        lowerBound,
        upperBound,
        includedIds,
        excludedIds,
        target,
        supplier,
        ascending,
        filterMode,
        filtered,
        fromSource,
        skipHidden);
    this.reverse = reverse;
  }

  @Override
  protected TripleIterator<Cell> wrapIterator(
      final TripleIterator<Cell> iterator,
      final Long id,
      final NodeInfo classNode) {

    if (this.reverse) {
      return new NodeIdAssigningIterator<>(iterator, id, classNode, this.supplier);
    } else {
      return new IdAssigningIterator<>(iterator, id, this.supplier);
    }
  }

  @Override
  protected TripleIterator<Cell> combineIterators(
      final List<TripleIterator<Cell>> iterators) {

    // The sorted merge needs a comparator, so this path expects a filter mode to have been set.
    assert this.filterMode != null;

    // The triple comparator is mapped to a quad order because the entries are five-component
    // cells.
    return new SortedMergeIterator<>(
        iterators,
        QuadOrder.forComparator(this.filterMode),
        this.supplier);
  }

  @Override
  protected List<TripleIterator<Cell>> collectIterators(
      final List<IndexOperator> operators,
      final Cell target,
      final @Nullable TripleComparator filterMode,
      final boolean filtered) {

    final Cell copyTarget;

    // 启用过滤时，向每个操作符传递目标的副本。
    if (filtered) {
      // One copy built from all five components is shared by every operator, so no lookup receives
      // the builder's own target.
      copyTarget = new Cell(
          target.getFirst(),
          target.getSecond(),
          target.getThird(),
          target.getFourth(),
          target.getFifth());
    } else {
      copyTarget = target;
    }

    // 只接受 IndexLookup 操作符，并收集其非空的迭代器。
    List<TripleIterator<Cell>> iterators = new ArrayList<>();
    for (final var operator : operators) {
      // Any operator that is not an IndexLookup aborts with IllegalStateException, even after
      // earlier lookups produced iterators.
      if (operator instanceof IndexLookup) {
        final var lookupOperator =
            (IndexLookup) operator;
        final TripleIterator<Cell> adjacencyIterator = lookupOperator.lookup(copyTarget);
        // Null results and iterators without a first entry are dropped, so the list may be empty.
        if (adjacencyIterator != null && adjacencyIterator.hasNext()) {
          iterators.add(adjacencyIterator);
        }
      } else {
        throw new IllegalStateException();
      }
    }

    if (filtered) {
      // 启用过滤时，用复制迭代器包装每个迭代器。
      iterators = iterators.stream()
          .map(is -> new CopyingIterator<>(is, Cell::new))
          .collect(Collectors.toList());
    }

    return iterators;
  }
}
