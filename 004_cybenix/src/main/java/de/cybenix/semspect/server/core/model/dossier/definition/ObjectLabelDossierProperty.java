/*
 * The property for an object's label, with a fixed key, dispatched to visitObjectLabel.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class ObjectLabelDossierProperty
    extends AbstractDossierProperty {

    public static final Identifier OBJECT_LABEL_KEY = ModelFactory.identifierOf( "semspect::object_label" );

    /**
     * Package-private. Unlike the other singletons, isObjectLabel accepts any instance of this
     * class, and equality follows the key inherited from AbstractDossierProperty.
     */
    ObjectLabelDossierProperty() {}

    @Override
    public Identifier getIdentifier() { return OBJECT_LABEL_KEY; }

    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitObjectLabel( this ); }

}
