/*
 * Sets the shared contract for dossier properties: singleton instances for the empty, object id,
 * predecessor count, object label and type properties, casts to concrete kinds, kind tests and
 * visitor dispatch. Most kind tests compare against the singletons declared here.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Annotated;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.SortableEntity;

public interface DossierProperty
    extends SortableEntity, Annotated {

    /**
     * isEmpty, isObjectId and isType compare with these instances by reference, so another
     * instance of the same class would fail those tests.
     */
    EmptyDossierProperty EMPTY = new EmptyDossierProperty();

    ObjectIdDossierProperty OBJECT_ID = new ObjectIdDossierProperty();

    ObjectPredecessorCountDossierProperty OBJECT_PREDECESSOR_COUNT = new ObjectPredecessorCountDossierProperty();

    ObjectLabelDossierProperty OBJECT_LABEL = new ObjectLabelDossierProperty();

    DossierProperty TYPE = new TypeDossierProperty();

    default Dossier asModel() { return castToProperty( Dossier.class ); }

    default ConnectionDossierPropertyId asConnectionId() { return castToProperty( ConnectionDossierPropertyId.class ); }

    /**
     * Throws ClassCastException when this property is not of the requested type; asModel and
     * asConnectionId depend on that.
     */
    default <DP extends DossierProperty> DP castToProperty( Class<DP> type ) { return type.cast( this ); }

    default boolean isEmpty() { return this == EMPTY; }

    default boolean isObjectId() { return this == OBJECT_ID; }

    default boolean isType() { return this == TYPE; }

    /**
     * Checks the class rather than identity, so any ObjectLabelDossierProperty passes.
     */
    default boolean isObjectLabel() { return this instanceof ObjectLabelDossierProperty; }

    /**
     * True for connection ids, except rewritten ids whose target is RELATION. For example,
     * LEFT_OBJECT passes, a rewritten id targeting LEFT_OBJECT passes, and a rewritten id
     * targeting RELATION fails.
     */
    default boolean isRelation() {
        return this instanceof ConnectionDossierPropertyId &&
                ( !( this instanceof RewrittenConnectionPropertyId ) || !( (RewrittenConnectionPropertyId) this ).getTargetKind().equals( ConnectionDossierPropertyId.Target.RELATION ) );
    }

    /**
     * Returns null unless overridden; SimpleConnectionPropertyId returns its stored URL.
     */
    default String getImageUrl() { return null; }

    <O> O accept( DossierPropertyVisitor<O> visitor );

}
