/*
 * Session id that wraps an Identifier, forwarding text and ordering to it and comparing equal only
 * to another SessionId2 with an equal wrapped identifier.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class SessionId2 implements SessionId
{

    private final Identifier identifier;

    public SessionId2(Identifier identifier) {
        this.identifier = identifier;
    }

    @Override
    public String asString() {
        return identifier.asString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionId2 other = (SessionId2) o;
        return identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier);
    }

    @Override
    public String toString() {
        // For a wrapped SimpleIdentifier abc this prints SessionIdImpl{delegate=abc}.
        return "SessionIdImpl{" +
                "delegate=" + identifier +
                '}';
    }

    @Override
    public int compareTo(@Nonnull Identifier item) {
        // Ordering follows the wrapped identifier, so it can compare with any Identifier type.
        return identifier.compareTo(item);
    }
}
