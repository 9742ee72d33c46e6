/*
 * Placeholder property with a fixed key; the package-private constructor leaves
 * DossierProperty.EMPTY as the usual instance, which isEmpty checks by identity.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class EmptyProperty implements DossierProperty {

    public static final Identifier EMPTY_KEY = ModelFactory.identifierOf("semspect::empty_property_key");

    EmptyProperty() {
    }

    @Override
    public Identifier getId() {
        return EMPTY_KEY;
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitEmptyProperty(this);
    }
}
