/*
 * Declares connection ids, which are dossier properties naming the parts of a connection between
 * objects. It provides shared ids for the left and right objects, their labels and the relation,
 * each with no image URL. Visitors reach these ids through visitConnectionId, and findModel looks
 * up a dossier behind the connection.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Optional;

public interface ConnectionDossierPropertyId
    extends DossierProperty, Keyed {

    enum Target
        implements DataTransferObject {
        LEFT_OBJECT, RIGHT_OBJECT, RELATION
    }

    /**
     * These constants are compared by key through SimpleConnectionPropertyId.equals, so any
     * connection id with the same identifier equals them.
     */
    ConnectionDossierPropertyId LEFT_OBJECT = new SimpleConnectionPropertyId( ModelFactory.identifierOf( "LEFT_OBJECT" ), null );

    ConnectionDossierPropertyId RIGHT_OBJECT = new SimpleConnectionPropertyId( ModelFactory.identifierOf( "RIGHT_OBJECT" ), null );

    ConnectionDossierPropertyId LEFT_LABEL_OBJECT = new SimpleConnectionPropertyId( ModelFactory.identifierOf( "LEFT_LABEL_OBJECT" ), null );

    ConnectionDossierPropertyId RIGHT_LABEL_OBJECT = new SimpleConnectionPropertyId( ModelFactory.identifierOf( "RIGHT_LABEL_OBJECT" ), null );

    ConnectionDossierPropertyId RELATION = new SimpleConnectionPropertyId( ModelFactory.identifierOf( "RELATION" ), null );

    @Override
    default <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitConnectionId( this ); }

    /**
     * SimpleConnectionPropertyId derives the dossier from a relation id built from its key;
     * RewrittenConnectionPropertyId always returns empty.
     */
    Optional<Dossier> findModel();

}
