/*
 * Common type for dossier properties, with shared singletons for the empty, object id, predecessor
 * count, object label and type properties. The is checks work by identity against those
 * singletons, except isObjectLabel and isConnectionPropertyId, which test the class; the as
 * methods cast and fail when the type does not match. accept dispatches to a
 * DossierPropertyVisitor method chosen by each implementation.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Labelled;
import de.cybenix.semspect.server.core.model.Visitable;

public interface DossierProperty extends Labelled {

    EmptyProperty EMPTY = new EmptyProperty();
    ObjectIdProperty OBJECT_ID = new ObjectIdProperty();
    ObjectPredecessorCountProperty OBJECT_PREDECESSOR_COUNT = new ObjectPredecessorCountProperty();
    ObjectLabelProperty OBJECT_LABEL = new ObjectLabelProperty();
    DossierProperty TYPE = new TypeProperty();

    default Visitable asDirection() {
        return cast(Visitable.class);
    }

    default ConnectionDossierPropertyId asConnectionPropertyId() {
        return cast(ConnectionDossierPropertyId.class);
    }

    /**
     * Class.cast throws ClassCastException when this property is not of the given type.
     */
    default <DP extends DossierProperty> DP cast(Class<DP> donatorClass) {
        return donatorClass.cast(this);
    }

    default boolean isEmpty() {
        // Identity check: a different EmptyProperty instance does not count.
        return this == EMPTY;
    }

    default boolean isObjectId() {
        return this == OBJECT_ID;
    }

    default boolean isType() {
        return this == TYPE;
    }

    default boolean isObjectLabel() {
        // Any ObjectLabelProperty instance counts, not just the OBJECT_LABEL singleton.
        return this instanceof ObjectLabelProperty;
    }

    default boolean isConnectionPropertyId() {
        return this instanceof ConnectionDossierPropertyId;
    }

    <O> O accept(DossierPropertyVisitor<O> visitor);


}
