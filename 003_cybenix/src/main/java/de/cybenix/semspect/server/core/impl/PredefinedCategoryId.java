/*
 * A category flagged as a group and as a CategoryBuilder, which sends general object visitors to
 * their placeholder callback; equality, hashing and ordering are inherited from the id-based
 * parent.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.CategoryBuilder;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ObjectVisitor;
import de.cybenix.semspect.server.core.model.visitor.CategoryVisitor;

public class PredefinedCategoryId extends CategoryId implements CategoryBuilder {
    public PredefinedCategoryId(Identifier id) {
        super(id);
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public <T> T accept(ObjectVisitor<T> visitor) {
        return visitor.visitPlaceholder(this);
    }

    @Override
    public <T> T accept(CategoryVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
