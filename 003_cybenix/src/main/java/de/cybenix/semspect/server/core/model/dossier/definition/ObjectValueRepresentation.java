/*
 * Value representation for objects, reachable as the shared ValueRepresentation.OBJECT and visited
 * through visitObjectValueRepresentation.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class ObjectValueRepresentation implements ValueRepresentation {
    @Override
    public DossierValueType getValueType() {
        return DossierValueType.OBJECT;
    }

    @Override
    public <T> T accept(ValueRepresentationVisitor<T> visitor) {
        return visitor.visitObjectValueRepresentation(this);
    }
}
