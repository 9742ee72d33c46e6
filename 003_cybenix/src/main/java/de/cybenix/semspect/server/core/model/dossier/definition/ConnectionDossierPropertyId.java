/*
 * Property keyed by an identifier for one side of a connection, with five shared constants for
 * left and right objects and labels and the relation. Visitors reach it through
 * visitConnectionPropertyId.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.ModelFactory;

public interface ConnectionDossierPropertyId extends DossierProperty, Identifiable {
    ConnectionDossierPropertyId LEFT_OBJECT =
            new ConnectionPropertyId(ModelFactory.identifierOf("LEFT_OBJECT"));
    ConnectionDossierPropertyId RIGHT_OBJECT =
            new ConnectionPropertyId(ModelFactory.identifierOf("RIGHT_OBJECT"));
    ConnectionDossierPropertyId LEFT_LABEL_OBJECT =
            new ConnectionPropertyId(ModelFactory.identifierOf("LEFT_LABEL_OBJECT"));
    ConnectionDossierPropertyId RIGHT_LABEL_OBJECT =
            new ConnectionPropertyId(ModelFactory.identifierOf("RIGHT_LABEL_OBJECT"));
    ConnectionDossierPropertyId RELATION =
            new ConnectionPropertyId(ModelFactory.identifierOf("RELATION"));

    @Override
    default <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitConnectionPropertyId(this);
    }

    /**
     * Side of a connection; RewrittenConnectionPropertyId records one.
     */
    enum Target {
        LEFT, RIGHT
    }
}
