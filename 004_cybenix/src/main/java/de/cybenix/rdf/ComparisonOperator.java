package de.cybenix.rdf;

/**
 * Compares a value (left operand) with a bound (right operand).
 */
public enum ComparisonOperator {

    LESS_THAN,

    LESS_THAN_OR_EQUAL,

    EQUAL,

    GREATER_THAN,

    GREATER_THAN_OR_EQUAL;

    public boolean compare(long value, long bound) {
        switch (this) {
            case LESS_THAN:
                return value < bound;
            case LESS_THAN_OR_EQUAL:
                return value <= bound;
            case EQUAL:
                return value == bound;
            case GREATER_THAN:
                return value > bound;
            default:
                return value >= bound;
        }
    }
}
