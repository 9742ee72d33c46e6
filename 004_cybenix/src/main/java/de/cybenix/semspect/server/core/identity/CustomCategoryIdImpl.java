/*
 * A category concept that reports itself as categorized and sends concept visitors to
 * visitCategory instead of visitConcept, while selection visitors still get visitConcept.
 * Identifier handling and ordering come from the base class.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.ConceptVisitor;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.selection.SelectionVisitor;

public class CustomCategoryIdImpl extends CategoryIdImpl implements Category2
{


    public CustomCategoryIdImpl(Identifier categoryId) {
        super(categoryId);
    }

    @Override
    public boolean isCategorized() {
        return true;
    }

    @Override
    public <T> T accept(ConceptVisitor<T> visitor) {
        return visitor.visitCategory(this);
    }

    @Override
    public <T> T accept(SelectionVisitor<T> visitor) {
        return visitor.visitConcept(this);
    }

    /**
     * Follows the same identifier rule as the base class, but the getClass check keeps it from
     * equaling a plain or leaf concept with the same identifier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomCategoryIdImpl that = (CustomCategoryIdImpl) o;
        return getIdentifier().equals(that.getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return "CustomCategoryIdImpl{" +
                ", id=" + getIdentifier() +
                '}';
    }

}
