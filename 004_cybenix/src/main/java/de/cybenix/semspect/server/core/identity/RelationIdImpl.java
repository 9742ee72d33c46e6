/*
 * A relation key wrapped around one identifier, which alone decides how it is compared, hashed and
 * printed.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.TopConcept;

import javax.annotation.Nonnull;

public class RelationIdImpl implements TopConcept
{

    private final Identifier relationId;

    public RelationIdImpl(Identifier relationId) {
        this.relationId = relationId;
    }

    @Override
    public Identifier getIdentifier() {
        return relationId;
    }

    /**
     * Any key that is not a TopConcept yields -1, which places this relation first. Top concepts
     * of any class are ordered by their identifiers.
     */
    @Override
    public int compareWith(@Nonnull Keyed o) {
        if (!(o instanceof TopConcept))
            return -1;
        return getIdentifier().compareTo(o.getIdentifier());
    }

    /**
     * Requires a non-null relationId; only another RelationIdImpl can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RelationIdImpl that = (RelationIdImpl) o;
        return relationId.equals(that.relationId);
    }

    @Override
    public int hashCode() {
        return relationId.hashCode();
    }

    @Override
    public String toString() {
        return "RelationIdImpl{" +
                "id=" + relationId +
                '}';
    }

    /**
     * Casts to Keyed, so an argument that is not a Keyed throws ClassCastException.
     */
    @Override
    public int compareTo(@Nonnull Object o) {
        return compareWith((Keyed) o);
    }

}
