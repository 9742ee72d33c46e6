/*
 * Resolves filter matches through one data-index lookup per call instead of one per subject. All
 * three enumeration hooks share one path: the data index is iterated for the class and pattern,
 * that iterator is wrapped in a RangeFilterIterator built with the input set, and every triple the
 * wrapper yields goes to the callback. AdaptiveFilterResolver picks this resolver once the id
 * count reaches its threshold.
 */
package de.cybenix.semspect.store.path.strategy;

import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.common.triples.model.Triple;
import de.cybenix.common.triples.model.iteration.TripleIterator;
import de.cybenix.iterate.RangeFilterIterator;
import de.cybenix.semspect.store.exploration.categories.CategoryStore;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class IndexFilterResolver extends FilterResolver {

    public IndexFilterResolver(final PredicateValueIndices data, final ClosureIndices index, final MatchMode propertyIndex, @Nullable final CategoryStore classResolver, @Nullable final LanguageSortingIndex stringRangeIndex) {

        super(data, index, propertyIndex, classResolver, stringRangeIndex);
    }


    /**
     * Subject and object enumeration take the same path as match enumeration here.
     */
    @Override
    protected void enumerateSubjects(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        enumerateMatches(input, classId, pattern, callback);
    }


    @Override
    protected void enumerateObjects(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        enumerateMatches(input, classId, pattern, callback);
    }


    @Override
    protected void enumerateMatches(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        TripleIterator<Triple> pos = dataIndex.iterate(classId, pattern, null);
        // The input set, possibly null, goes to the wrapper together with the class-wide iterator,
        // so the index lookup itself is not narrowed by subject.
        RangeFilterIterator<Triple> iter = new RangeFilterIterator<>(input, null, pos);
        iter.forEachRemaining(callback);
    }

}
