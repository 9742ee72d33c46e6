package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.impl.DossierDefinitionImpl;
import de.cybenix.semspect.server.core.model.Entity2;
import de.cybenix.semspect.server.core.model.Labelled;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;

public interface PropertyDefinition extends Entity2, Labelled {

    DossierProperty getProperty();

    DossierValueRepresentation getDisplayRepresentation();

    ValueRepresentation getValueRepresentation();

    DossierHideType getHideType();

    long getPosition();

    String getLabel();

    default boolean isObjectHeader() {
        // The id must not be null, since equals is called on it.
        return this.getId().equals(ModelFactory.OBJECT_HEADER);
    }

    default boolean isPredecessorCount() {
        return this.getId().equals(ModelFactory.PREDECESSOR_COUNT_ID);
    }

    default boolean isLeftObject() {
        return this.getId().equals(ModelFactory.LEFT_OBJECT);
    }

    default boolean isLeftObjectLabel() {
        return this.getId().equals(ModelFactory.LEFT_OBJECT_LABEL);
    }

    default boolean isRightObject() {
        return this.getId().equals(ModelFactory.RIGHT_OBJECT);
    }

    default boolean isRightObjectLabel() {
        return this.getId().equals(ModelFactory.RIGHT_OBJECT_LABEL);
    }

    default boolean isRelation() {
        return this.getId().equals(ModelFactory.RELATION);
    }

    /**
     * Takes a value representation to use in the built DossierDefinitionImpl.
     */
    DossierDefinitionImpl toDossierDefinition(ValueRepresentation valueRepresentation);

}
