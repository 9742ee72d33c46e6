/*
 * Value representation for relations, reachable as ValueRepresentation.RELATION; it is not a
 * DefinedValueRepresentation.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class RelationValueRepresentation implements ValueRepresentation {
    @Override
    public DossierValueType getValueType() {
        return DossierValueType.RELATION;
    }

    /**
     * Throws UnexpectedStateException on every call; no definition is ever returned.
     */
    public UndefinableKey getDefinition() {
        throw new UnexpectedStateException("Do not call this  method");
    }

    @Override
    public <T> T accept(ValueRepresentationVisitor<T> visitor) {
        return visitor.visitRelationValueRepresentation(this);
    }
}
