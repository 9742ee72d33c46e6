package de.cybenix.semspect.server.core.model.dossier.definition;

/**
 * Visitor over value representations; each class's accept calls its matching method, e.g.
 * DefinedValue calls visitDefinedValueRepresentation.
 */
public interface ValueRepresentationVisitor<T> {
    T visitValueRepresentation(ValueRepresentation valueRepresentationDO);

    T visitDefinedValueRepresentation(DefinedValueRepresentation definedValueRepresentationImpl);

    T visitCompositeValueRepresentation(CompositeValueRepresentation compositeValueRepresentation);

    T visitObjectValueRepresentation(ObjectValueRepresentation objectValueRepresentationImpl);

    T visitNumberValueRepresentation(NumberValueRepresentation numberValueRepresentationImpl);

    T visitRelationValueRepresentation(RelationValueRepresentation relationValueRepresentationImpl);
}
