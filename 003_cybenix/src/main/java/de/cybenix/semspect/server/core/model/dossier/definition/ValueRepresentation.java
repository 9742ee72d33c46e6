/*
 * Describes the kind of value a property holds, with shared OBJECT and RELATION instances and
 * visitor dispatch through accept.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.cast.Castable;

public interface ValueRepresentation extends Castable {
    ValueRepresentation OBJECT = new ObjectValueRepresentation();
    ValueRepresentation RELATION = new RelationValueRepresentation();

    DossierValueType getValueType();

    <T> T accept(ValueRepresentationVisitor<T> visitor);
}
