/*
 * Represents the absence of a property, keyed by a fixed identifier and dispatched to visitEmpty.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

/**
 * Does not extend AbstractDossierProperty, so it keeps Object's identity equality.
 */
public class EmptyDossierProperty
    implements DossierProperty {

    public static final Identifier EMPTY_KEY = ModelFactory.identifierOf( "semspect::empty_property_key" );

    /**
     * Package-private, so callers use DossierProperty.EMPTY, which is what isEmpty compares
     * against.
     */
    EmptyDossierProperty() {
    }

    @Override
    public Identifier getIdentifier() { return EMPTY_KEY; }

    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitEmpty( this ); }
}
