/*
 * The property for an object's predecessor count, with a fixed key, dispatched to
 * visitPredecessorCount.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class ObjectPredecessorCountDossierProperty
    extends AbstractDossierProperty {

    public static final Identifier PREDECESSOR_COUNT_KEY = ModelFactory.identifierOf( "semspect::object_predecessor_count" );

    /**
     * Package-private, so callers use DossierProperty.OBJECT_PREDECESSOR_COUNT. Equality compares
     * only the key, through AbstractDossierProperty.
     */
    ObjectPredecessorCountDossierProperty() {}

    @Override
    public Identifier getIdentifier() { return PREDECESSOR_COUNT_KEY; }

    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitPredecessorCount( this ); }

}
