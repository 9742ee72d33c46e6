package de.cybenix.rdf;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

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

    /**
     * Compares a date value with a date-time bound on the bound's date.
     */
    public boolean compareDate(LocalDate value, DateTime bound) {
        return compare(value.compareTo(bound.toLocalDate()), 0);
    }

    /**
     * Compares a date-time value on its date with a date bound.
     */
    public boolean compareDate(DateTime value, LocalDate bound) {
        return compare(value.toLocalDate().compareTo(bound), 0);
    }
}
