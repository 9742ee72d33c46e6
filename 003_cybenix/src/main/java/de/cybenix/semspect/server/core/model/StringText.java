/*
 * Text that wraps one string, compares and hashes by that string, and prints it unchanged.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

/**
 * A non-empty text (e.g. a language tag); equal when the strings are equal.
 */
class StringText implements Text {

    private final String value;

    StringText(String value) {
        this.value = value;
    }

    @Override
    public String asString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another StringText can be equal, so a StringText never equals the EmptyText,
        // whatever string it holds.
        if (!(o instanceof StringText)) return false;
        return Objects.equals(value, ((StringText) o).value);
    }

    @Override
    public int hashCode() {
        // Uses Objects.hashCode, which gives 0 for a null value, in line with equals treating two
        // null values as equal.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
