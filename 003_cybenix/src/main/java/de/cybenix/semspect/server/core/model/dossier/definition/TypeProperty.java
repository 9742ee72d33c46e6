/*
 * Property for an entity's type, with a fixed key; isType matches only the TYPE singleton by
 * identity.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class TypeProperty implements DossierProperty {
    public static final Identifier TYPE_KEY =
            ModelFactory.identifierOf("semspect::type");

    TypeProperty() {
    }

    @Override
    public Identifier getId() {
        return TYPE_KEY;
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitType(this);
    }
}
