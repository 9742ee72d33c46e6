/*
 * Visitor over dossier properties; each property type's accept calls the matching method, for
 * example EmptyProperty calls visitEmptyProperty and RewrittenConnectionPropertyId calls
 * visitRewrittenConnectionPropertyId rather than visitConnectionPropertyId.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Visitable;

public interface DossierPropertyVisitor<O> {
    O visitProperty(DossierProperty property);

    O visitEmptyProperty(EmptyProperty property);

    O visitObjectId(ObjectIdProperty property);

    O visitObjectPredecessorCount(ObjectPredecessorCountProperty property);

    O visitType(TypeProperty property);

    O visitObjectLabel(ObjectLabelProperty property);

    O visitDirection(Visitable direction);

    O visitConnectionPropertyId(ConnectionDossierPropertyId property);

    O visitRewrittenConnectionPropertyId(RewrittenConnectionPropertyId property);

    O visitMultiProperty(MultiDossierProperty property);
}
