/*
 * ObjectIndex builds one of these for each direction. collectIterators asks each operator to find
 * matches for the target and keeps the non-empty iterators. When filtering, it wraps them in
 * copying iterators. combineIterators merges them by the triple comparator, and wrapIterator
 * attaches the id to each entry.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.NodeInfo;
import de.cybenix.core.cursor.iteration.CopyingIterator;
import de.cybenix.core.cursor.iteration.IdAssigningIterator;
import de.cybenix.core.triples.merge.iteration.SortedMergeIterator;
import de.cybenix.core.triples.model.Triple2;
import de.cybenix.core.triples.model.TripleComparator;
import de.cybenix.core.triples.model.iteration.TripleIterator;
import de.cybenix.semspect.store.indices.IndexOperator;
import de.cybenix.semspect.store.indices.property.ClosureIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class PlainObjectIndex extends AbstractCursorIndex<Triple2> {

  protected PlainObjectIndex(
      final @Nullable Long id,
      final ClosureIndices indices,
      final ClassNode lowerBound,
      final ClassNode upperBound,
      final @Nullable Set<Integer> includedIds,
      final @Nullable Set<Integer> excludedIds,
      final Triple2 target,
      final Supplier<Triple2> supplier,
      final boolean ascending,
      final @Nullable TripleComparator filterMode,
      final boolean filtered,
      final boolean fromSource,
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
  }

  @Override
  protected TripleIterator<Triple2> wrapIterator(
      final TripleIterator<Triple2> iterator,
      final Long id,
      final NodeInfo classNode) {

    // The node info argument is not used; only the id is assigned.
    return new IdAssigningIterator<>(iterator, id, this.supplier);
  }

  @Override
  protected TripleIterator<Triple2> combineIterators(
      final List<TripleIterator<Triple2>> iterators) {

    // Triples are ordered by the triple comparator itself, with no conversion to a quad order.
    return new SortedMergeIterator<>(
        iterators,
        this.filterMode,
        this.supplier);
  }

  @Override
  protected List<TripleIterator<Triple2>> collectIterators(
      final List<IndexOperator> operators,
      final Triple2 target,
      final TripleComparator filterMode,
      final boolean filtered) {

    final Triple2 copyTarget;

    // 启用过滤时，向每个操作符传递目标的副本。
    if (filtered) {
      // One three-component copy is shared by every operator, so no lookup works on the builder's
      // target.
      copyTarget = new Triple2(
          target.getFirst(),
          target.getSecond(),
          target.getThird());
    } else {
      copyTarget = target;
    }

    // 收集每个操作符返回的非空迭代器。
    final List<TripleIterator<Triple2>> iterators =
        new ArrayList<>(operators.size());
    // Every operator kind is accepted and queried through find, in list order.
    operators.forEach(operator -> {
      final var adjacencyIterator = operator.find(copyTarget);
      // Null or already exhausted results are dropped, so the returned list may be empty.
      if (adjacencyIterator != null && adjacencyIterator.hasNext()) {
        iterators.add(adjacencyIterator);
      }
    });

    if (filtered) {
      // 启用过滤时，用复制迭代器包装每个迭代器。
      return iterators.stream()
          .map(is -> new CopyingIterator<>(is, Triple2::new))
          .collect(Collectors.toList());
    }

    return iterators;
  }
}
