/*
 * Folds a list of predecessor count conditions into one Guava Range<Long> by intersecting each
 * condition's range, so containsCount answers whether a count satisfies all of them at once. The
 * range is computed once in the constructor, and later changes to the conditions are not
 * reflected. Equality, hashing and toString look only at the resulting range.
 */
package de.cybenix.semspect.store.query;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.List;
import java.util.Objects;

/**
 * Conjunction of predecessor count conditions, combined into a single range.
 */
public class ConjunctivePredecessorCountFilter {

    private final List<PredecessorCountCondition> models;

    private Range<Long> predecessorCountRange;

    public ConjunctivePredecessorCountFilter(List<PredecessorCountCondition> models) {
        this.models = models;
        computeRange();
    }

    private void computeRange() {
        // Starting from the unbounded range means an empty condition list accepts every count.
        predecessorCountRange = Range.all();

        //We must not forget also about tricky potential contradictions.
        try {
            // intersection throws IllegalArgumentException when two ranges do not touch, e.g.
            // GREATER_THAN 5 with LESS_THAN 3; the catch then sets
            // [Long.MIN_VALUE..Long.MIN_VALUE] and skips the remaining conditions. Ranges that
            // touch without overlapping, like LESS_THAN 3 with GREATER_THAN_OR_EQUAL 3, give the
            // empty range [3..3) with no exception.
            for (PredecessorCountCondition cond : models) {
                long count = cond.getCount();
                // An operator outside the five cases below leaves the range unchanged. Example:
                // GREATER_THAN 2 then LESS_THAN_OR_EQUAL 5 gives (2..5], which contains 3, 4 and
                // 5.
                switch (cond.getOperator()) {

                    case LESS_THAN: {
                        predecessorCountRange = Range.lessThan(count).intersection(predecessorCountRange);
                        break;
                    }
                    case LESS_THAN_OR_EQUAL: {
                        predecessorCountRange = Range.upTo(count, BoundType.CLOSED).intersection(predecessorCountRange);
                        break;
                    }
                    case EQUAL: {
                        predecessorCountRange = Range.singleton(count).intersection(predecessorCountRange);
                        break;
                    }
                    case GREATER_THAN: {
                        predecessorCountRange = Range.greaterThan(count).intersection(predecessorCountRange);
                        break;
                    }
                    case GREATER_THAN_OR_EQUAL: {
                        predecessorCountRange = Range.downTo(count, BoundType.CLOSED).intersection(predecessorCountRange);
                        break;
                    }
                }
            }
        } catch (IllegalArgumentException ex) {

            //This range is nonempty, it is singleton with value of Long.min.
            predecessorCountRange = Range.closed(Long.MIN_VALUE, Long.MIN_VALUE);
        }
    }

    public boolean containsCount(long predecessorCount) {
        return predecessorCountRange.contains(predecessorCount);
    }

    @Override
    public String toString() {
        return "ConjunctivePredecessorCountFilterModels{" +
                "predecessorCountRange=" + predecessorCountRange +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConjunctivePredecessorCountFilter that = (ConjunctivePredecessorCountFilter) o;
        // Filters built from different conditions are equal when their ranges are, e.g. EQUAL 3
        // and the pair GREATER_THAN_OR_EQUAL 3, LESS_THAN_OR_EQUAL 3 both give [3..3].
        return Objects.equals(predecessorCountRange, that.predecessorCountRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(predecessorCountRange);
    }

    public ConjunctivePredecessorCountFilter copy() {
        // Rebuilds every condition with the same operator and count, so the copy shares no
        // condition objects with this filter.
        List<PredecessorCountCondition> models = this.models.stream()
                .map(m -> new PredecessorCountCondition(m.getOperator(), m.getCount()))
                .toList();
        return new ConjunctivePredecessorCountFilter(models);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
