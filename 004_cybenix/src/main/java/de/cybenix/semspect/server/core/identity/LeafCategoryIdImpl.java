/*
 * A leaf concept that reports itself as top and sends concept visitors to visitNode. It stays
 * uncategorized, selection visitors see a plain concept, and identity and ordering come from
 * CategoryIdImpl.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.ConceptVisitor;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Node2;
import de.cybenix.semspect.server.core.model.selection.SelectionVisitor;

public class LeafCategoryIdImpl extends CategoryIdImpl implements Node2
{

    public LeafCategoryIdImpl(Identifier classIdentifier) {
        super(classIdentifier);
    }

    @Override
    public boolean isTop() {
        return true;
    }

    @Override
    public <T> T accept(ConceptVisitor<T> visitor) {
        return visitor.visitNode(this);
    }

    @Override
    public <T> T accept(SelectionVisitor<T> visitor) {
        return visitor.visitConcept(this);
    }

}
