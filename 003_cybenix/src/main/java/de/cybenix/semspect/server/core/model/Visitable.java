/*
 * Dossier property that points to an IdSet and, unless overridden, always dispatches visitors to
 * visitDirection.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;

public interface Visitable extends DossierProperty, Component {

    IdSet getReference();

    @Override
    default <T> T accept(DossierPropertyVisitor<T> visitor) {
        return visitor.visitDirection(this);
    }
}
