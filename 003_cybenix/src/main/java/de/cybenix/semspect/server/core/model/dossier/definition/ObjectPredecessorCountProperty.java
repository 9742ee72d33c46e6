/*
 * Property for an object's predecessor count, identified by a fixed key; the package-private
 * constructor makes OBJECT_PREDECESSOR_COUNT the usual instance.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class ObjectPredecessorCountProperty implements DossierProperty {
    public static final Identifier OBJECT_PREDECESSOR_COUNT_KEY =
            ModelFactory.identifierOf("semspect::object_predecessor_count");

    ObjectPredecessorCountProperty() {
    }

    @Override
    public Identifier getId() {
        return OBJECT_PREDECESSOR_COUNT_KEY;
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitObjectPredecessorCount(this);
    }
}
