/*
 * Defines numeric column values. It holds no state and keeps Object's identity equality, so two
 * separate instances are never equal.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class NumberValueDefinition
    implements DossierValueDefinition {

    @Override
    public DossierValueType getValueType() { return DossierValueType.NUMBER; }

    @Override
    public <T> T accept( DossierValueVisitor<T> visitor ) { return visitor.visitNumber( this ); }

}
