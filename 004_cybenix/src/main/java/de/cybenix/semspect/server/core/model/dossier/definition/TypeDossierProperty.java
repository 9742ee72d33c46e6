/*
 * The property for an object's type, with a fixed key. isType compares with DossierProperty.TYPE
 * by reference, while equals compares only the key.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class TypeDossierProperty
    extends AbstractDossierProperty {

    public static final Identifier TYPE_KEY = ModelFactory.identifierOf( "semspect::type" );

    /**
     * Package-private, so callers use the shared DossierProperty.TYPE instance.
     */
    TypeDossierProperty() {}

    @Override
    public Identifier getIdentifier() { return TYPE_KEY; }

    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitType( this ); }

}
