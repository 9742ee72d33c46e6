/*
 * Lists six comparison operators and ties each to a lowercase snake-case string that Jackson uses
 * in both directions. getValue writes that string, and fromValue reads it back by scanning the
 * constants.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Operators that can be used to compare two values
 */
public enum ComparableOperator {
    GREATER_THAN("greater_than"),
    GREATER_THAN_OR_EQUAL("greater_than_or_equal"),
    EQUAL("equal"),
    LESS_THAN_OR_EQUAL("less_than_or_equal"),
    LESS_THAN("less_than"),
    NOT_EQUAL("not_equal");

    private final String value;

    ComparableOperator(String v) {
        value = v;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the wire string, so printing NOT_EQUAL shows not_equal; name() still gives the
        // constant name.
        return String.valueOf(value);
    }

    @JsonCreator
    public static ComparableOperator fromValue(String v) {
        // Matching is exact and case-sensitive, so "equal" maps to EQUAL, while "EQUAL", unknown
        // strings and null all end in the exception.
        for (ComparableOperator b : ComparableOperator.values()) {
            if (b.value.equals(v)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + v + "'");
    }
}
