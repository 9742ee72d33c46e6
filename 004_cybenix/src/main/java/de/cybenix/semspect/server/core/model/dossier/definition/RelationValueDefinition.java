/*
 * Defines relation-valued columns; DossierValueDefinition.RELATION_VALUE is a shared instance, and
 * this class keeps identity equality.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class RelationValueDefinition
    implements DossierValueDefinition {

    @Override
    public DossierValueType getValueType() { return DossierValueType.RELATION; }

    /**
     * Always throws ServerError, so no caller can get an element from a relation definition.
     */
    public UndefinableDefinition getElement() {
        throw new ServerError( "Do not call this  method" );
    }

    @Override
    public <T> T accept( DossierValueVisitor<T> visitor ) { return visitor.visitRelation( this ); }

}
