/*
 * Runs a plain id-triple pattern against each selected store through its matches call. Null or
 * empty iterators are discarded. With copySource, the query swaps subject and object and wraps
 * each hit stream so rows are copied. Every result is bound to a constant value for nodeId. The
 * per-store iterators are merged by the query's TripleOrder sort order.
 */
package de.cybenix.semspect.store.indices.combined;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.query.iterator.ConstantValueIterator;
import de.cybenix.query.iterator.CopyingIterator;
import de.cybenix.semspect.store.indices.IndexQueries;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class KeyResultIndex extends AbstractPatternQuery<IdTriple> {

  protected KeyResultIndex(@Nullable Long nodeId, CtcIndices store, ClassNode lowerBound, ClassNode upperBound, @Nullable Set<Integer> includedTypes, @Nullable Set<Integer> excludedTypes, IdTriple pattern, Supplier<IdTriple> factory, boolean inclusive, @Nullable TripleOrder direction, boolean ordered, boolean fixedPattern, boolean strict) {
    super(nodeId, store, lowerBound, upperBound, includedTypes, excludedTypes, pattern, factory, inclusive, direction, ordered, fixedPattern, strict);
  }
  @Override
  protected SizedTripleIterator<IdTriple> bindResult(final SizedTripleIterator<IdTriple> iterator, final Long nodeId, PropertyNode propertyNode) {
    // propertyNode is not used here, so results are never grouped by object value.
    return new ConstantValueIterator<IdTriple>(iterator, nodeId, patternFactory);
  }
  @Override
  protected SizedTripleIterator<IdTriple> combineResults(final List<SizedTripleIterator<IdTriple>> iterators) {
    // sortOrder is passed on as a TripleOrder, with no conversion or assertion.
    return new MergeCursor<>(iterators, this.sortOrder, this.patternFactory);
  }
  @Override
  protected List<SizedTripleIterator<IdTriple>> expandToQueries(List<IndexQueries> selectedStores, IdTriple pattern, TripleOrder tripleOrder, boolean copySource) {
    final IdTriple queryTriple;
    // For subject 3 and object 8, the query triple becomes subject 8 and object 3 with the same
    // predicate.
    if (copySource) queryTriple = new IdTriple(pattern.getObject(), pattern.getPredicate(), pattern.getSubject());
    else queryTriple = pattern;
    // Capacity equals the store count, the most iterators that can be kept.
    var selectedIterators = new ArrayList<SizedTripleIterator<IdTriple>>(selectedStores.size());
    selectedStores.forEach(store -> {
      // Any IndexQueries store is accepted here, because matches is available on all of them.
      var it = store.matches(queryTriple);
      if (it != null && it.hasNext()) selectedIterators.add(it);
    });
    // Copying wraps each iterator with IdTriple::new so rows from the swapped query are handed out
    // as separate objects.
    if (copySource) return selectedIterators.stream().map(it -> (SizedTripleIterator<IdTriple>) new CopyingIterator<>(it, IdTriple::new)).collect(Collectors.toList());
    else return selectedIterators;
  }
}
