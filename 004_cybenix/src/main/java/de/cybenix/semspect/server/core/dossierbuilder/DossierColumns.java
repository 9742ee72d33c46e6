/*
 * Static helpers that create dossier column descriptors and register them on a DossierWriter.
 * buildColumns makes one column per property unless a column with that identifier already exists,
 * and copies over the store's relations plus a fallback text. Such columns start with a null value
 * definition until applyValueTypes resolves them: it looks the property up through
 * PropertyResolver and AttributeTypes. The add*Column helpers register the fixed object,
 * predecessor-count and relation columns, with message keys as label and description.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.FatalError;
import de.cybenix.semspect.server.core.identity.DossierValueDefinition;
import de.cybenix.semspect.server.core.model.Element2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.NumberValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinitionImpl;
import de.cybenix.semspect.server.core.model.dossier.definition.TypedDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.model.element.Elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import static de.cybenix.semspect.server.core.model.ModelFactory.LEFT_OBJECT;
import static de.cybenix.semspect.server.core.model.ModelFactory.LEFT_OBJECT_LABEL;
import static de.cybenix.semspect.server.core.model.ModelFactory.OBJECT_HEADER;
import static de.cybenix.semspect.server.core.model.ModelFactory.PREDECESSOR_COUNT_ID;
import static de.cybenix.semspect.server.core.model.ModelFactory.RELATION;
import static de.cybenix.semspect.server.core.model.ModelFactory.RIGHT_OBJECT;
import static de.cybenix.semspect.server.core.model.ModelFactory.RIGHT_OBJECT_LABEL;
import static de.cybenix.semspect.server.core.model.ModelFactory.identifierOf;
import static de.cybenix.semspect.server.core.model.ModelFactory.relationIdOf;
import static de.cybenix.semspect.server.core.model.element.Elements.named;

/**
 * Commonly used dossier properties.
 */
public class DossierColumns {
    /**
     * Builds the columns for the properties, reusing columns that are already registered.
     *
     * @param properties list of properties to write
     * @param store Store for the properties
     */
    public static List<DossierPropertyDescriptor> buildColumns(DossierWriter<?,?> columns, Collection<? extends DossierProperty> properties, DossierPropertyStore store) {
        // The result keeps the iteration order of properties, mixing reused and newly created
        // columns.
        List<DossierPropertyDescriptor> resources = new ArrayList<>(properties.size());

        for (DossierProperty property : properties) {
            // A reused column gets no new texts, so repeated calls for the same property do not
            // add its relations twice.
            Optional<DossierPropertyDescriptor> possiblyColumn = findColumn(columns, property);
            if (possiblyColumn.isPresent()) {
                resources.add(possiblyColumn.get());
                continue;
            }

            // The value definition is left null here; applyValueTypes fills it in later from the
            // collected values.
            DossierValueDefinition resource = new DossierValueDefinition(
                    identifierOf(property.getIdentifier().asString()),
                    property,
                    DossierValueRepresentation.STACKED,
                    null,
                    DossierHideType.NONE,
                    property.getImageUrl(),
                    5L,
                    ""
            );

            // Copies every label or text the store holds for the property onto the new column.
            store.relations(property).forEach(r -> {
                columns.add(resource, r.value(), r.model(), r.texts());
            });

            // Adds a fallback text with no value, taken from textOf.
            columns.add(resource, Elements.none(), null, textOf(property));
            resources.add(resource);

            columns.registerColumn(resource);
        }
        return resources;
    }

    /**
     * Returns a human-friendly text
     * for the property.
     */
    private static String textOf(DossierProperty property) {
        // Uses the relation id derived from the identifier when one exists, and the raw identifier
        // string otherwise.
        return relationIdOf(property.getIdentifier())
                .orElse(property.getIdentifier().asString());
    }

    /**
     * Only ElementLookupException counts as no such column; any other exception from
     * getOrCreateColumn propagates.
     */
    static Optional<DossierPropertyDescriptor> findColumn(DossierWriter<?,?> columns, DossierProperty property) {
        Identifier id = identifierOf(property.getIdentifier().asString());
        try {
            return Optional.of(columns.getOrCreateColumn(id));
        } catch (ElementLookupException ex) {
            return Optional.empty();
        }
    }

    /**
     * Initializes the column definitions using the attribute types.
     */
    public static void applyValueTypes(
            Map<? extends DossierProperty, Set<UndefinableDefinition>> valuesByKey,
            DossierWriter<?,?> columns,
            DossierPropertyStore store,
            ValueDefinitionFactory resultFactory,
            AttributeTypes valueTypeResolver) {
        // Each key's column must already exist on the writer, so buildColumns or addColumn has to
        // run first. If no value type resolves, the definition is created with a null type.
        valuesByKey.forEach((k,v) -> columns.getColumn(k.getIdentifier().asString())
                .resolveOn(createResult(
                        v,
                        resultFactory,
                        resolveValueType(k, store, valueTypeResolver).orElse(null)
                )));
    }

    static Optional<DossierValueType> resolveValueType(DossierProperty property, DossierPropertyStore store, AttributeTypes valueTypeResolver) {
        // A new resolver per call. The result is empty when the resolver finds no underlying
        // property or AttributeTypes has no type for it.
        PropertyResolver resolver = new PropertyResolver(store);
        Optional<DossierProperty> unNestedProperty = resolver.visitProperty(property);

        return unNestedProperty.flatMap(valueTypeResolver::getAttributeType);
    }

    private static de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition createResult(Collection<UndefinableDefinition> values, ValueDefinitionFactory resultFactory, @Nullable DossierValueType valueType) {
        // An empty set fails with FatalError; a set such as {x} gives createSingleValue(x, type),
        // and {x, y} gives createMultiValue.
        if (values.isEmpty()) {
            throw new FatalError("Empty list not supported");
        } else if (values.size() == 1) {
            return resultFactory.createSingleValue(values.iterator().next(), valueType);
        }
        return resultFactory.createMultiValue(values, valueType);
    }

    /**
     * Object column for definition stores, using the object value definition and node-details
     * message keys.
     */
    public static void addObjectColumn(DefinitionStore store) {
        addColumn(
                store,
                OBJECT_HEADER,
                DossierProperty.OBJECT_ID,
                SingleValueDefinition.OBJECT_VALUE,
                "nodedetails.objectcolumn.label",
                "nodedetails.objectcolumn.description");
    }

    /**
     * Uses a NumberValueDefinition because this column holds a count.
     */
    public static void addPredecessorCountColumn(DefinitionStore store) {
        addColumn(
                store,
                PREDECESSOR_COUNT_ID,
                DossierProperty.OBJECT_PREDECESSOR_COUNT,
                new NumberValueDefinition(),
                "nodedetails.predecessorcount.label",
                "nodedetails.predecessorcount.description");
    }

    public static void addLeftObjectColumn(DossierViewService store) {
        addColumn(
                store,
                LEFT_OBJECT,
                ConnectionDossierPropertyId.LEFT_OBJECT,
                SingleValueDefinition.OBJECT_VALUE,
                "relationdetails.leftobjectcolumn.label",
                "relationdetails.leftobjectcolumn.description");
    }

    public static void addLeftObjectLabelColumn(DossierViewService store) {
        // Label columns use an OBJECT-typed definition with an UNDEFINED value instead of the
        // shared OBJECT_VALUE constant.
        addColumn(
                store,
                LEFT_OBJECT_LABEL,
                ConnectionDossierPropertyId.LEFT_LABEL_OBJECT,
                new SingleValueDefinitionImpl(DossierValueType.OBJECT, UndefinableDefinition.UNDEFINED),
                "relationdetails.leftobjectlabelcolumn.label",
                "relationdetails.leftobjectlabelcolumn.description");
    }

    public static void addRightObjectColumn(DossierViewService store) {
        addColumn(
                store,
                RIGHT_OBJECT,
                ConnectionDossierPropertyId.RIGHT_OBJECT,
                SingleValueDefinition.OBJECT_VALUE,
                "relationdetails.rightobjectcolumn.label",
                "relationdetails.rightobjectcolumn.description");
    }

    public static void addRightObjectLabelColumn(DossierViewService store) {
        addColumn(
                store,
                RIGHT_OBJECT_LABEL,
                ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT,
                new SingleValueDefinitionImpl(DossierValueType.OBJECT, UndefinableDefinition.UNDEFINED),
                "relationdetails.rightobjectlabelcolumn.label",
                "relationdetails.rightobjectlabelcolumn.description");
    }

    public static void addRelationColumn(DossierViewService store) {
        addColumn(
                store,
                RELATION,
                ConnectionDossierPropertyId.RELATION,
                SingleValueDefinition.RELATION_VALUE,
                "relationdetails.relationcolumn.label",
                "relationdetails.relationcolumn.description");
    }

    private static void addColumn (DossierViewService store, Identifier identifier, DossierProperty property, de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition definition, String label, String description){
        // Raw cast so the generic overload accepts the store; a store that is not also a
        // DossierWriter makes this throw ClassCastException.
        addColumn((DossierWriter) store, identifier, property, definition, label, description);
    }

    private static void addColumn (DefinitionStore store, Identifier identifier, DossierProperty property, de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition definition, String label, String description) {
        addColumn((DossierWriter) store, identifier, property, definition, label, description);
    }

    /**
     * Unlike buildColumns, this sets the value definition when the column is created.
     */
    private static <T extends TypedDefinition<E>, E extends Element2> void addColumn(DossierWriter<E, T> view, Identifier identifier, DossierProperty property, de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition definition, String label, String description) {
        DossierValueDefinition resource = new DossierValueDefinition(
                identifier,
                property,
                DossierValueRepresentation.STACKED,
                definition,
                DossierHideType.NONE,
                property.getImageUrl(),
                5L,
                ""
        );
        // The column is registered before its label and description are added.
        view.registerColumn(resource);
        // The label key goes through the Set overload with null texts; the description key below
        // goes through the String overload, which passes null texts on to addValues.
        view.add(resource, named(label), null, (Set<String>) null);
        view.add(resource, named(description), null, (String) null);
    }
}
