/*
 * Implements Identifier as an immutable wrapper around a string, with equality, hashing and
 * ordering all based on that string.
 */
package de.cybenix.semspect.server.core.model;

import javax.annotation.Nonnull;

public class StringIdentifier implements Identifier {
    private final String identifier;

    public StringIdentifier(String uuidName) {
        this.identifier = uuidName;
    }

    @Override
    public String asString() {
        return identifier;
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only another StringIdentifier can be equal, not some other
        // Identifier with the same string, even though compareTo would rank the two as equal.
        if (o == null || getClass() != o.getClass()) return false;

        StringIdentifier that = (StringIdentifier) o;

        return identifier.equals(that.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    public int compareValue(@Nonnull Identifier o) {
        // Compares lexicographically against the other id's string form, so "10" sorts before "9".
        return this.identifier.compareTo(o.asString());
    }

    @Override
    public int compareTo(@Nonnull Identifier o) {
        return compareValue(o);
    }
}
