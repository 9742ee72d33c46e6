/*
 * Resolves filter matches by querying the data index once per subject id. Subject and object
 * enumeration both go to match enumeration, which walks input, or all members of the class when
 * input is null, and feeds the triples found for each subject to the callback. Work therefore
 * grows with the number of ids, and AdaptiveFilterResolver picks this resolver below its size
 * thresholds.
 */
package de.cybenix.semspect.store.path.strategy;

import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.common.triples.model.Triple;
import de.cybenix.common.triples.model.iteration.TripleIterator;
import de.cybenix.semspect.store.exploration.categories.CategoryStore;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class ScanFilterResolver extends FilterResolver {

    public ScanFilterResolver(final PredicateValueIndices dataIndex, final ClosureIndices valueIndex, final MatchMode propertyIndex, @Nullable final CategoryStore classResolver, @Nullable final LanguageSortingIndex stringRangeIndex) {

        super(dataIndex, valueIndex, propertyIndex, classResolver, stringRangeIndex);
    }


    @Override
    protected void enumerateSubjects(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        enumerateMatches(input, classId, pattern, callback);
    }


    @Override
    protected void enumerateObjects(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        enumerateMatches(input, classId, pattern, callback);
    }


    @Override
    protected void enumerateMatches(@Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        // A null input means every member of the class is scanned, the same set
        // AdaptiveFilterResolver counts in that case.
        if (input == null) {
            input = graph.membersOf(classId);
        }

        // The pattern goes into a new Triple whose subject is set to each id in turn; setSubject
        // acts on that new Triple, not on the caller's pattern.
        Triple working = new Triple(pattern);
        for (long subjectId : input) {
            working.setSubject(subjectId);
            TripleIterator<Triple> pos = dataIndex.iterate(classId, working, null);
            pos.forEachRemaining(callback);
        }
    }

}
