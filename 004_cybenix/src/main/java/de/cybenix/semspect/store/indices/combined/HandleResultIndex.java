/*
 * Runs a positioned quad pattern against the selected index stores and combines their results.
 * Each store must be a PositionedIndex and is queried by rows, optionally with subject and object
 * swapped. Null or empty iterators are dropped. The grouped flag chooses whether each result is
 * bound per object value with the property node or to a constant value. Per-store iterators are
 * merged by the query's sort order, converted to a SortOrder.
 */
package de.cybenix.semspect.store.indices.combined;

import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.iterator.ConstantValueIterator;
import de.cybenix.query.iterator.CopyingIterator;
import de.cybenix.query.iterator.ObjectValueIterator;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.semspect.store.indices.IndexQueries;
import de.cybenix.semspect.store.indices.PositionedIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class HandleResultIndex extends AbstractPatternQuery<PositionedQuad> {

  /**
   * Fixed at construction; true makes bindResult use ObjectValueIterator, false uses
   * ConstantValueIterator.
   */
  private final boolean grouped;

  protected HandleResultIndex(@Nullable Long nodeId, CtcIndices store, ClassNode lowerBound, ClassNode upperBound, Set<Integer> includedTypes, Set<Integer> excludedTypes, PositionedQuad pattern, Supplier<PositionedQuad> factory, boolean inclusive, @Nullable TripleOrder direction, boolean ordered, boolean fixedPattern, boolean grouped, boolean strict) {
    super(nodeId, store, lowerBound, upperBound, includedTypes, excludedTypes, pattern, factory, inclusive, direction, ordered, fixedPattern, strict);
    this.grouped = grouped;
  }
  @Override
  protected SizedTripleIterator<PositionedQuad> bindResult(final SizedTripleIterator<PositionedQuad> iterator, final Long nodeId, PropertyNode propertyNode) {
    // Only the grouped variant receives propertyNode; the constant variant binds nodeId alone.
    if (this.grouped) return new ObjectValueIterator<PositionedQuad>(iterator, nodeId, propertyNode, patternFactory);
    else return new ConstantValueIterator<PositionedQuad>(iterator, nodeId, patternFactory);
  }
  @Override
  protected SizedTripleIterator<PositionedQuad> combineResults(final List<SizedTripleIterator<PositionedQuad>> iterators) {
    // sortOrder has to be set before this runs, because the merge needs a defined order to
    // interleave the per-store iterators.
    assert sortOrder != null;
    return new MergeCursor<>(iterators, SortOrder.fromTripleFormat(sortOrder), patternFactory);
  }
  @Override
  protected List<SizedTripleIterator<PositionedQuad>> expandToQueries(List<IndexQueries> selectedStores, PositionedQuad pattern, @Nullable TripleOrder tripleOrder, boolean copySource) {
    final PositionedQuad queryPattern;
    // The swap builds a new quad rather than editing the argument, keeping predicate, fourth value
    // and position; for example, subject 5 and object 9 query as subject 9 and object 5.
    if (copySource) queryPattern = new PositionedQuad(pattern.getObject(), pattern.getPredicate(), pattern.getSubject(), pattern.getFourth(), pattern.getPosition());
    else queryPattern = pattern;
    List<SizedTripleIterator<PositionedQuad>> selectedIterators = new ArrayList<>();
    for (IndexQueries store : selectedStores) {
      // Only PositionedIndex stores support queryRows, so any other store kind ends the query with
      // IllegalStateException.
      if (store instanceof PositionedIndex pi){
        SizedTripleIterator<PositionedQuad> itPos = pi.queryRows(queryPattern);
        // A null or already exhausted iterator is skipped, so the merge only sees inputs that have
        // rows.
        if (itPos != null && itPos.hasNext()) selectedIterators.add(itPos);
      }
      else {
        throw new IllegalStateException();
      }
    }
    // With a swapped pattern, each iterator is wrapped so rows are handed out as copies made with
    // PositionedQuad::new.
    if (copySource) return selectedIterators.stream().map(it -> (SizedTripleIterator<PositionedQuad>) new CopyingIterator<>(it, PositionedQuad::new)).collect(Collectors.toList());
    else return selectedIterators;
  }
}
