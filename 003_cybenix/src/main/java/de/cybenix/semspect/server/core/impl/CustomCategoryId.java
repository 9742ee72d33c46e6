/*
 * Marks a category both as uncategorized and as a Key, and sends general object visitors to their
 * element callback instead of the category one; identity and ordering still come from the wrapped
 * Identifier.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.ObjectVisitor;
import de.cybenix.semspect.server.core.model.visitor.CategoryVisitor;

public class CustomCategoryId extends CategoryId implements Key {


    public CustomCategoryId(Identifier id) {
        super(id);
    }

    @Override
    public boolean isUncategorized() {
        return true;
    }

    @Override
    public <T> T accept(ObjectVisitor<T> visitor) {
        return visitor.visitElement(this);
    }

    @Override
    public <T> T accept(CategoryVisitor<T> visitor) {
        // Declared again so that this has the static type CustomCategoryId, which decides the
        // visit overload that is picked.
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check keeps this unequal to a plain CategoryId with the same id, even though
        // compareIdentifier returns 0 for that pair.
        if (o == null || getClass() != o.getClass()) return false;
        CustomCategoryId other = (CustomCategoryId) o;
        return this.getId().equals(other.getId());
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    @Override
    public String toString() {
        return "CustomCategoryIdImpl{" +
                ", id=" + this.getId() +
                '}';
    }
}
