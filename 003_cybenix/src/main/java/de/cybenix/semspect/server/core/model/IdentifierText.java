/*
 * Presents an Identifier as a FacetValue, forwarding text and ordering to it; equals and hashCode
 * are not overridden, so two instances are equal only if identical.
 */
package de.cybenix.semspect.server.core.model;

import java.util.StringJoiner;

import javax.annotation.Nonnull;

public class IdentifierText implements FacetValue {
    private final Identifier identifier;

    public IdentifierText(Identifier identifier) {
        this.identifier = identifier;
    }

    @Override
    public String asString() {
        return identifier.asString();
    }

    @Override
    public int compareTo(@Nonnull Identifier item) {
        return identifier.compareTo(item);
    }

    @Override
    public String toString() {
        // Produces, for identifier text x, IdentifierText[asString='x'].
        return new StringJoiner(", ", IdentifierText.class.getSimpleName() + "[", "]")
                .add("asString='" + asString() + "'")
                .toString();
    }
}
