/*
 * Holds one comparison of a predecessor count against a fixed number;
 * ConjunctivePredecessorCountFilter intersects several of them into a range, while matchesCount
 * checks one directly.
 */
package de.cybenix.semspect.store.query;

import de.cybenix.rdf.ComparisonOperator;

/**
 * Simple conditional relation to number of predecessors.
 */
public class PredecessorCountCondition {

    private ComparisonOperator operator;
    private long count;

    public PredecessorCountCondition(ComparisonOperator operator, Long count) {
        this.operator = operator;
        // Unboxes the Long, so a null count throws NullPointerException.
        this.count = count;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public long getCount() {
        return count;
    }

    public void setOperator(ComparisonOperator operator) {
        this.operator = operator;
    }

    public boolean matchesCount(long candidateValue) {
        return operator.compare(candidateValue, count);
    }
}
