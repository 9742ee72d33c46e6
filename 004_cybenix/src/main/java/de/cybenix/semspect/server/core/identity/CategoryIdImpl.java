/*
 * A base concept keyed by a single identifier that is neither categorized nor top; subclasses
 * change those flags and the visitor callback. Visitors use double dispatch: a concept visitor
 * gets visitConcept here, and so does a selection visitor.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ConceptVisitor;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.selection.SelectionVisitor;

import javax.annotation.Nonnull;

public class CategoryIdImpl implements Concept
{

    private final Identifier categoryId;

    public CategoryIdImpl(Identifier categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean isCategorized() {
        return false;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public Identifier getIdentifier() {
        return categoryId;
    }

    @Override
    public <T> T accept(ConceptVisitor<T> visitor) {
        return visitor.visitConcept(this);
    }

    @Override
    public <T> T accept(SelectionVisitor<T> visitor) {
        return visitor.visitConcept(this);
    }

    /**
     * Any key that is not a Concept yields -1, so this concept sorts before it. Concepts of any
     * subclass are ordered by their identifiers.
     */
    @Override
    public int compareWith(@Nonnull Keyed o) {
        if (!(o instanceof Concept))
            return -1;
        return getIdentifier().compareTo(o.getIdentifier());
    }

    /**
     * Requires a non-null categoryId. The getClass check keeps a leaf or custom subclass unequal
     * to a plain instance with the same identifier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryIdImpl that = (CategoryIdImpl) o;
        return categoryId.equals(that.categoryId);
    }

    @Override
    public int hashCode() {
        return categoryId.hashCode();
    }

    @Override
    public String toString() {
        return "CategoryIdImpl{" +
                ", id=" + categoryId +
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
