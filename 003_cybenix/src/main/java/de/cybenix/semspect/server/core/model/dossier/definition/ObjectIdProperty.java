/*
 * Property for an object's id, with a fixed key; DossierData.getStrings maps its values, and
 * isObjectId matches only the OBJECT_ID singleton.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class ObjectIdProperty implements DossierProperty {
    public static final Identifier OBJECT_ID_KEY = ModelFactory.identifierOf("semspect::object_id");

    ObjectIdProperty() {
    }

    @Override
    public Identifier getId() {
        return OBJECT_ID_KEY;
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitObjectId(this);
    }

}
