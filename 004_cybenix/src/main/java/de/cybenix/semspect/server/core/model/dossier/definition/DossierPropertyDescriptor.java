package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Annotated;
import de.cybenix.semspect.server.core.model.Labeled;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.SortableEntity;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

/**
 * Describes the properties of a dossier property.
 */
public interface DossierPropertyDescriptor
    extends SortableEntity, Labeled, Annotated {

    DossierProperty getProperty();

    DossierValueRepresentation getRepresentation();

    DossierValueDefinition getValueDefinition();

    DossierHideType getHideType();

    /**
     * A hidden column is left out where columns are offered, e.g. in node details.
     */
    default boolean isHidden() { return getHideType() != DossierHideType.NONE; }

    long getSortOrder();

    String getUnit();

    /**
     * These checks compare the descriptor's own identifier with fixed keys from ModelFactory, not
     * the identifier of the wrapped property. A null identifier makes them throw
     * NullPointerException.
     */
    default boolean isObjectHeader() { return getIdentifier().equals( ModelFactory.OBJECT_HEADER ); }

    default boolean isPredecessorCount() { return getIdentifier().equals( ModelFactory.PREDECESSOR_COUNT_ID ); }

    /**
     * The header columns (object header and predecessor count), which are listed before all others.
     */
    default boolean isPrioritized() { return isObjectHeader() || isPredecessorCount(); }

    /**
     * The predecessor-count column: its values are numbers, and multi-column filters may not use it.
     */
    default boolean isSpecial2() { return isPredecessorCount(); }

    default boolean isLeftObject() { return getIdentifier().equals( ModelFactory.LEFT_OBJECT ); }

    default boolean isLeftObjectLabel() { return getIdentifier().equals( ModelFactory.LEFT_OBJECT_LABEL ); }

    default boolean isRightObject() { return getIdentifier().equals( ModelFactory.RIGHT_OBJECT ); }

    default boolean isRightObjectLabel() { return getIdentifier().equals( ModelFactory.RIGHT_OBJECT_LABEL ); }

    default boolean isNumeric() { return getValueDefinition().getValueType() == DossierValueType.NUMBER; }

    default boolean isRelationId() { return getIdentifier().equals( ModelFactory.RELATION ); }

    /**
     * Pairs this descriptor with the given value definition to produce the resolved property.
     */
    DossierPropertyDescriptor resolveOn( DossierValueDefinition definition );

    String getImageUrl();

}
