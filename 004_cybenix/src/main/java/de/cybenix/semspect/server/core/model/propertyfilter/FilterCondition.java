/*
 * Immutable triple of value type, comparison and raw string value, with equality defined by all
 * three.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import java.util.Objects;

public class FilterCondition {
    private final FilterType       type;
    private final FilterComparison comparison;
    private final String           value;

    public FilterCondition(FilterType type, FilterComparison comparison, String value) {
        this.type = type;
        this.comparison = comparison;
        this.value = value;
    }

    public FilterType getType() {
        return type;
    }

    public FilterComparison getComparison() {
        return comparison;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterCondition that = (FilterCondition) o;
        // Enums compare by identity and value is compared null-safely. Because of the exact class
        // check, a FilterCondition never equals a FlaggedFilterCondition, even when the fields
        // match.
        return type == that.type && comparison == that.comparison && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, comparison, value);
    }
}
