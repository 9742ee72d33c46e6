/*
 * The property for an object's id, with a fixed key, dispatched to visitObjectId.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class ObjectIdDossierProperty
    extends AbstractDossierProperty {

    public static final Identifier OBJECT_ID_KEY = ModelFactory.identifierOf( "semspect::object_id" );

    /**
     * Package-private; isObjectId compares by reference with DossierProperty.OBJECT_ID, while
     * equals compares only the key, which it inherits.
     */
    ObjectIdDossierProperty() {}

    @Override
    public Identifier getIdentifier() { return OBJECT_ID_KEY; }

    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitObjectId( this ); }

}
