/*
 * Defines object-valued columns. It holds no state and keeps identity equality;
 * DossierValueDefinition.OBJECT_VALUE is a shared instance.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class ObjectValueDefinition
    implements DossierValueDefinition {

    @Override
    public DossierValueType getValueType() { return DossierValueType.OBJECT; }

    @Override
    public <T> T accept( DossierValueVisitor<T> visitor ) { return visitor.visitObject( this ); }

}
