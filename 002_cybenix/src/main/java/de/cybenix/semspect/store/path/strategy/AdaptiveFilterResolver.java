/*
 * Picks, per call, between a per-subject scan and an index lookup for each of the three
 * enumeration hooks, based on how many subject ids are involved. The constructor builds one
 * ScanFilterResolver and one IndexFilterResolver over the same indices. The filter logic inherited
 * from FilterResolver calls these hooks on this object, which forwards each call to the chosen
 * helper. Subject enumeration switches to the index at 1,000 ids, object and match enumeration at
 * 3,000.
 */
package de.cybenix.semspect.store.path.strategy;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.common.triples.model.Triple;
import de.cybenix.semspect.store.exploration.categories.CategoryStore;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class AdaptiveFilterResolver extends FilterResolver {

    private final IndexFilterResolver indexedResolver;

    private final ScanFilterResolver  scanResolver;


    public AdaptiveFilterResolver(final PredicateValueIndices data, final ClosureIndices closureIndex, final MatchMode propertyIndex, @Nullable final CategoryStore classResolver, @Nullable final LanguageSortingIndex stringMemory) {

        super(data, closureIndex, propertyIndex, classResolver, stringMemory);
        // Both helpers get the same indices and optional stores as this resolver, so either one
        // sees the same data.
        indexedResolver = new IndexFilterResolver(data, closureIndex, propertyIndex, classResolver, stringMemory);
        scanResolver = new ScanFilterResolver(data, closureIndex, propertyIndex, classResolver, stringMemory);
    }


    @Override
    protected void enumerateSubjects(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> subjectsByObjectValue) {

        // For example 999 input ids go to the scan and 1,000 go to the index; with a null input
        // the class's member count decides.
        int ratio = estimateSize(input, classId);
        if (ratio < 1_000) {
            scanResolver.enumerateSubjects(input, classId, pattern, subjectsByObjectValue);
        } else {
            indexedResolver.enumerateSubjects(input, classId, pattern, subjectsByObjectValue);
        }
    }


    @Override
    protected void enumerateObjects(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> objectsBySubjectValue) {

        int ratio = estimateSize(input, classId);
        ClassNode node = store.getNodes()
                              .get(classId);
        // The 3,000 cut is shared with match enumeration; below it the scan helper does one
        // data-index lookup per subject.
        if (ratio < 3000) {
            scanResolver.enumerateObjects(input, classId, pattern, objectsBySubjectValue);
        } else {
            indexedResolver.enumerateObjects(input, classId, pattern, objectsBySubjectValue);
        }
    }


    /**
     * Counts the given ids or, when input is null, the members of the class, which is the same set
     * the scan helper would walk in that case.
     */
    private int estimateSize(@Nullable Set<Long> input, final long classId) {

        if (input == null) {
            input = graph.membersOf(classId);
        }
        return input.size();
    }


    @Override
    protected void enumerateMatches(final @Nullable Set<Long> input, final long classId, final Triple pattern, final Consumer<Triple> callback) {

        int ratio = estimateSize(input, classId);
        if (ratio < 3000) {
            scanResolver.enumerateMatches(input, classId, pattern, callback);
        } else {
            indexedResolver.enumerateMatches(input, classId, pattern, callback);
        }
    }

}
