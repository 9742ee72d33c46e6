/*
 * Value representation for numbers; it has no shared constant, so instances are created where
 * needed.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class NumberValueRepresentation implements ValueRepresentation {
    @Override
    public DossierValueType getValueType() {
        return DossierValueType.NUMBER;
    }

    @Override
    public <T> T accept(ValueRepresentationVisitor<T> visitor) {
        return visitor.visitNumberValueRepresentation(this);
    }
}
