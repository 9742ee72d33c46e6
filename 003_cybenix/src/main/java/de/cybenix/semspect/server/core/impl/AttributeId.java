/*
 * Wraps one Identifier as a visitable value; equality, hashing and ordering all come from that
 * identifier alone.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.IdSetImpl;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Visitable;

import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;

public class AttributeId implements Visitable {

    private final Identifier id;

    public AttributeId(Identifier id) {
        this.id = id;
    }


    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public IdSet getReference() {
        // Puts this attribute's own identifier into a one-element set, so the reference covers
        // exactly this id and nothing else.
        return IdSetImpl.of(Collections.singleton(getId()));
    }

    @Override
    public int compareIdentifier(@Nonnull Identifiable o1) {
        // There is no type check here, so any Identifiable is ordered against an attribute purely
        // by comparing ids.
        return this.getId().compareTo(o1.getId());
    }

    @Override
    public String toString() {
        return "AttributeIdImpl{" +
                "id=" + id +
                '}';
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        // Requires the exact same class, so an instance of a subclass with the same id is not
        // equal.
        if (o1 == null || getClass() != o1.getClass()) return false;
        AttributeId other = (AttributeId) o1;
        return Objects.equals(this.getId(), other.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    @Override
    public int compareTo(@Nonnull Object o1) {
        // Arguments that are not Identifiable make the cast throw ClassCastException.
        return this.compareIdentifier((Identifiable)o1);
    }
}
