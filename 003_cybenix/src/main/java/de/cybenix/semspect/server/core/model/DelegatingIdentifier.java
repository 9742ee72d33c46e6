/*
 * Wraps another Identifier and forwards text, toString and ordering to it, while equality holds
 * only between two DelegatingIdentifiers whose wrapped identifiers are equal.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class DelegatingIdentifier implements Identifier {
    private final Identifier identifier;

    public DelegatingIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    @Override
    public String asString() {
        return identifier.asString();
    }

    @Override
    public String toString() {
        return identifier.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a DelegatingIdentifier never equals the bare identifier it
        // wraps, even though compareTo against that identifier can return 0.
        if (o == null || getClass() != o.getClass()) return false;
        DelegatingIdentifier f = (DelegatingIdentifier) o;
        return Objects.equals(identifier, f.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier);
    }

    @Override
    public int compareTo(@Nonnull Identifier item) {
        return identifier.compareTo(item);
    }
}
