/*
 * Property for an object's label with a fixed key; isObjectLabel accepts any instance of this
 * class, not only OBJECT_LABEL.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class ObjectLabelProperty implements DossierProperty {

    public static final Identifier OBJECT_LABEL_KEY = ModelFactory.identifierOf("semspect::object_label");

    ObjectLabelProperty() {
    }

    @Override
    public Identifier getId() {
        return OBJECT_LABEL_KEY;
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitObjectLabel(this);
    }
}
