/*
 * Identifies a relation by its Identifier; relations are ordered among themselves by id and placed
 * before any Identifiable that is not a TopRelation.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.TopRelation;

import javax.annotation.Nonnull;

public class RelationId implements TopRelation {

    private final Identifier id;

    public RelationId(Identifier id) {
        this.id = id;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public int compareIdentifier(@Nonnull Identifiable o1) {
        // Returning -1 puts relations ahead of non-relations; CategoryId returns 1 against
        // non-categories, so a relation and a category agree from either side that the relation
        // comes first.
        if(!(o1 instanceof TopRelation)){
            return -1;
        }
        return this.getId().compareTo(o1.getId());
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        // Requires the exact class, so a different TopRelation implementation with the same id is
        // not equal.
        if (o1 == null || getClass() != o1.getClass()) return false;
        RelationId other = (RelationId) o1;
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "RelationIdImpl{" +
                "id=" + id +
                '}';
    }

    @Override
    public int compareTo(@Nonnull Object o1) {
        return this.compareIdentifier((Identifiable)o1);
    }
}
