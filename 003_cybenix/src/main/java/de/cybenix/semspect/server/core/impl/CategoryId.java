/*
 * Represents a plain category by its Identifier: it is neither uncategorized nor a group, and it
 * routes visitors to their category callbacks. CustomCategoryId and PredefinedCategoryId override
 * the flags and the visitor routing but reuse this id-based ordering.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ObjectVisitor;
import de.cybenix.semspect.server.core.model.visitor.CategoryVisitor;

import javax.annotation.Nonnull;

public class CategoryId implements Category2 {
    private final Identifier id;


    public CategoryId(Identifier id) {
        this.id = id;
    }

    @Override
    public boolean isUncategorized() {
        return false;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public <T> T accept(ObjectVisitor<T> visitor) {
        // Sends general object visitors to visitCategory; the subclasses redirect this to other
        // callbacks.
        return visitor.visitCategory(this);
    }

    @Override
    public <T> T accept(CategoryVisitor<T> visitor) {
        // Here this has the static type CategoryId, and that type decides which visit overload is
        // chosen.
        return visitor.visit(this);
    }

    @Override
    public int compareIdentifier(@Nonnull Identifiable o1) {
        // Anything that is not a Category2 compares as smaller, so categories order after it.
        if(!(o1 instanceof Category2)){
            return 1;
        }
        // Between any two Category2 values, including the subclasses, the order depends on the
        // identifier alone.
        return this.getId().compareTo(o1.getId());
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        // The getClass check stops a CategoryId from ever equaling a CustomCategoryId or a
        // PredefinedCategoryId that has the same id.
        if (o1 == null || getClass() != o1.getClass()) return false;
        CategoryId other = (CategoryId) o1;
        // Needs a non-null id; a null id throws NullPointerException here and in hashCode.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "CategoryIdImpl{" +
                ", id=" + id +
                '}';
    }

    @Override
    public int compareTo(@Nonnull Object o1) {
        // The cast throws ClassCastException for any argument that is not Identifiable.
        return this.compareIdentifier((Identifiable)o1);
    }
}
