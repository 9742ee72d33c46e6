/*
 * Describes the kind of value a dossier column holds. It offers shared object and relation
 * definitions, and its accept dispatches on the concrete definition class.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.cast.Castable;

public interface DossierValueDefinition
    extends Castable {

    DossierValueDefinition OBJECT_VALUE = new ObjectValueDefinition();

    DossierValueDefinition RELATION_VALUE = new RelationValueDefinition();

    DossierValueType getValueType();

    <T> T accept( DossierValueVisitor<T> visitor );

}
