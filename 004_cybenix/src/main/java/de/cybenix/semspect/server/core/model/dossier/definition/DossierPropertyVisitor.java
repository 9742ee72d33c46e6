/*
 * Lets callers handle each kind of dossier property in one object, which returns a result of type
 * O from the matching visit method.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Dossier;

/**
 * Each accept implementation calls exactly one of these, chosen by the concrete property
 * class.
 */
public interface DossierPropertyVisitor<O> {

    O visitProperty( DossierProperty property );

    O visitEmpty( EmptyDossierProperty property );

    O visitObjectId( ObjectIdDossierProperty property );

    O visitPredecessorCount( ObjectPredecessorCountDossierProperty property );

    O visitType( TypeDossierProperty property );

    O visitObjectLabel( ObjectLabelDossierProperty property );

    O visitModel( Dossier property );

    O visitConnectionId( ConnectionDossierPropertyId property );

    /**
     * Rewritten connection ids land here rather than in visitConnectionId, because their accept
     * overrides the interface default.
     */
    O visitRewritten( RewrittenConnectionPropertyId property );

    O visitMulti( MultiDossierProperty multiProperty );

}
