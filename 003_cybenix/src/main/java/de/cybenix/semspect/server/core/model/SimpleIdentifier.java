/*
 * Identifier over a plain string; equality, hashing and ordering all use that string.
 */
package de.cybenix.semspect.server.core.model;

import javax.annotation.Nonnull;

public class SimpleIdentifier implements Identifier {

    private final String value;

    public SimpleIdentifier(String value) {
        this.value = value;
    }

    @Override
    public String asString() {
        return value;
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass or another Identifier type with the same text is
        // not equal.
        if (o == null || getClass() != o.getClass()) return false;
        SimpleIdentifier other = (SimpleIdentifier) o;
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(@Nonnull Identifier item) {
        // Lexicographic, not numeric: "10" sorts before "9" because '1' precedes '9'.
        return value.compareTo(item.asString());
    }
}
