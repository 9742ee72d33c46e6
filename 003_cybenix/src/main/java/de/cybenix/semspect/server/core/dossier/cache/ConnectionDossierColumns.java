/*
 * Builds dossier column definitions and writes them into a definition store. buildColumns turns
 * each raw property into a column: it reuses a stored definition with the same identifier, or else
 * creates a stacked column with a resource label and a description. registerValues later attaches
 * a value representation to each named column. It picks the output type by resolving the property
 * through PropertyIdResolver and then looking it up in the attribute index. The add*Column methods
 * write fixed columns for the object, its predecessor count, and a connection's left object, right
 * object and relation, each titled and described by message keys.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.InitializationError;
import de.cybenix.semspect.server.core.impl.DossierDefinitionImpl;
import de.cybenix.semspect.server.core.service.configuration.DossierAttributeIndex;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ModelNode;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinedValue;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.Keyed;
import de.cybenix.semspect.server.core.model.dossier.definition.NumberValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueSpecFactory;
import de.cybenix.semspect.server.core.model.label.Labels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

public class ConnectionDossierColumns {
    /**
     * The output list keeps the order of rawProperties. A new definition is built only when
     * findExistingColumn misses. It copies the property's identifier string and uses a STACKED
     * representation, no output type, hide type NONE, 5L and an empty string.
     */
    static List<PropertyDefinition> buildColumns(DefinitionStore<?, ?> definitionStore,
                                                 Collection<? extends DossierProperty> rawProperties, ConnectionDossierBuilder builder) {
        var outList = new ArrayList<PropertyDefinition>(rawProperties.size());
        for (var rawProperty : rawProperties) {
            var column = findExistingColumn(definitionStore, rawProperty);
            if (column.isPresent()) {
                outList.add(column.get());
                continue;
            }
            final var newColumn = new DossierDefinitionImpl(ModelFactory.identifierOf(rawProperty.getIdentifier().asString()), rawProperty,
                DossierValueRepresentation.STACKED, null,
                DossierHideType.NONE, 5L, "");
            // The title is a resource label formatted through the builder, so a custom column name
            // saved on the builder for this property ends up here.
            final var objectTextAdder = Labels.resourceLabel(rawProperty, builder);
            definitionStore.writeDefinitionValue(newColumn, objectTextAdder, null, null);

            // Add column description
            final var columnDescription = Labels.identity();
            // The description text is the identifier with any relation prefix removed, as computed
            // by stripRelationPrefix.
            definitionStore.writeDefinitionSlot(newColumn, columnDescription, null, stripRelationPrefix(rawProperty));
            outList.add(newColumn);
            definitionStore.removeDefinition(newColumn);
        }
        return outList;
    }

    /**
     * Removes only a leading prefix: "REL::knows" gives "knows", while "name" and "x REL::y" come
     * back unchanged.
     */
    private static String stripRelationPrefix(DossierProperty rawProperty) {
        final var in = rawProperty.getIdentifier().asString();
        return in.startsWith("REL::") ? in.substring("REL::".length()) : in;
    }

    /**
     * The lookup identifier is built from the same string that buildColumns uses for new columns.
     * Only DatabaseElementNotFoundException becomes an empty Optional; any other exception from
     * getByUrl propagates to the caller.
     */
    static Optional<PropertyDefinition> findExistingColumn(DefinitionStore<?, ?> definitionStore,
                                                           DossierProperty rawProperty) {
        final var definitionId = ModelFactory.identifierOf(rawProperty.getIdentifier().asString());
        try {
            return Optional.of(definitionStore.getByUrl(definitionId));
        } catch (DatabaseElementNotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Each map entry is matched to a definition by the property's identifier string, so that
     * definition must already be reachable by that name. Failures from getByName are not caught
     * here. The entry's key set decides which value representation the definition gets.
     */
    static void registerValues(Map<? extends DossierProperty, Set<UndefinableKey>> values,
                               DefinitionStore<?, ?> store, ConnectionDossierBuilder builder, ValueSpecFactory valueSpecFactory,
                               DossierAttributeIndex dossierAttributeIndex) {
        values.forEach((rawProperty, keys) -> {
            final var definition = store.getByName(rawProperty.getIdentifier().asString());
            final var valueSpec = buildValueSpec(keys, valueSpecFactory,
                resolveValueType(rawProperty, builder, dossierAttributeIndex).orElse(null));
            definition.setValueRepresentation(valueSpec);
        });
    }

    /**
     * A connection id is first mapped to the property it stands for, and only that property is
     * searched in the attribute index. Built-in properties such as the object id resolve to empty,
     * so their value spec gets no output type.
     */
    static Optional<DossierValueType> resolveValueType(DossierProperty rawProperty,
                                                      ConnectionDossierBuilder builder, DossierAttributeIndex dossierAttributeIndex) {
        return new PropertyIdResolver(builder).resolveProperty(rawProperty).flatMap(dossierAttributeIndex::findType);
    }

    private static ValueRepresentation buildValueSpec(Collection<UndefinableKey> keys,
                                                     ValueSpecFactory valueSpecFactory, @Nullable DossierValueType outputType) {
        // Branches on the number of keys. Zero keys throw InitializationError. One key, say {k},
        // goes through fromKey(k, type). Two or more keys go through fromKeys with the whole
        // collection.
        if (keys.isEmpty()) {
            throw new InitializationError("Empty list not supported");
        } else if (keys.size() == 1) {
            return valueSpecFactory.fromKey(keys.iterator().next(), outputType);
        } else {
            return valueSpecFactory.fromKeys(keys, outputType);
        }
    }

    /**
     * The object column uses the OBJECT_HEADER id with an object representation. The
     * predecessor-count column below uses a NumberValueRepresentation instead.
     */
    public static void addObjectColumn(Store definitionStore) {
        addColumnToBase(definitionStore,
            ModelFactory.OBJECT_HEADER, DossierProperty.OBJECT_ID, ValueRepresentation.OBJECT,
            "nodedetails.objectcolumn.label",
            "nodedetails.objectcolumn.description");
    }

    public static void addPredecessorCountColumn(Store definitionStore) {
        addColumnToBase(definitionStore,
            ModelFactory.PREDECESSOR_COUNT_ID, DossierProperty.OBJECT_PREDECESSOR_COUNT,
            new NumberValueRepresentation(),
            "nodedetails.predecessorcount.label",
            "nodedetails.predecessorcount.description");
    }

    /**
     * Relation columns are written to a GraphDefinitionStore. The two label columns use a
     * DefinedValue of type OBJECT with an UNDEFINED key, whereas the object and relation columns
     * use the OBJECT or RELATION representation.
     */
    public static void addLeftObjectColumn(GraphDefinitionStore graphDefinitionStore) {
        addColumnToRelation(graphDefinitionStore, ModelFactory.LEFT_OBJECT, ConnectionDossierPropertyId.LEFT_OBJECT,
            ValueRepresentation.OBJECT, "relationdetails.leftobjectcolumn.label",
            "relationdetails.leftobjectcolumn.description");
    }

    public static void addLeftObjectLabelColumn(GraphDefinitionStore graphDefinitionStore) {
        addColumnToRelation(graphDefinitionStore,
            ModelFactory.LEFT_OBJECT_LABEL,
            ConnectionDossierPropertyId.LEFT_OBJECT_LABEL,
            new DefinedValue(DossierValueType.OBJECT, UndefinableKey.UNDEFINED),
            "relationdetails.leftobjectlabelcolumn.label",
            "relationdetails.leftobjectlabelcolumn.description");
    }

    public static void addRightObjectColumn(GraphDefinitionStore graphDefinitionStore) {
        addColumnToRelation(graphDefinitionStore, ModelFactory.RIGHT_OBJECT, ConnectionDossierPropertyId.RIGHT_OBJECT,
            ValueRepresentation.OBJECT, "relationdetails.rightobjectcolumn.label",
            "relationdetails.rightobjectcolumn.description");
    }

    public static void addRightObjectLabelColumn(GraphDefinitionStore graphDefinitionStore) {
        addColumnToRelation(graphDefinitionStore,
            ModelFactory.RIGHT_OBJECT_LABEL,
            ConnectionDossierPropertyId.RIGHT_OBJECT_LABEL,
            new DefinedValue(DossierValueType.OBJECT, UndefinableKey.UNDEFINED),
            "relationdetails.rightobjectlabelcolumn.label",
            "relationdetails.rightobjectlabelcolumn.description");
    }

    public static void addRelationColumn(GraphDefinitionStore graphDefinitionStore) {
        addColumnToRelation(graphDefinitionStore, ModelFactory.RELATION, ConnectionDossierPropertyId.RELATION,
            ValueRepresentation.RELATION, "relationdetails.relationcolumn.label",
            "relationdetails.relationcolumn.description");
    }

    /**
     * Forwards its arguments unchanged; only the accepted store type differs from addColumnToBase.
     */
    private static void addColumnToRelation(GraphDefinitionStore graphDefinitionStore, Identifier columnId, DossierProperty rawProperty, ValueRepresentation outputType,
                                            String mTitleId, String m3DescriptionId) {
        addColumn(graphDefinitionStore, columnId, rawProperty, outputType, mTitleId, m3DescriptionId);
    }

    private static void addColumnToBase(Store definitionStore, Identifier columnId, DossierProperty rawProperty,
                                        ValueRepresentation outputType, String mTitleId, String m3DescriptionId) {
        addColumn(definitionStore, columnId, rawProperty, outputType, mTitleId, m3DescriptionId);
    }

    /**
     * It is generic over the store's type parameters so that both Store and GraphDefinitionStore
     * can be passed in. The fixed arguments match those in buildColumns, except that outputType is
     * supplied here.
     */
    private static <T extends Keyed<E>, E extends ModelNode>
    void addColumn(DefinitionStore<E, T> definitionStore, Identifier columnId, DossierProperty rawProperty, ValueRepresentation outputType, String mTitleId,
                   String m3DescriptionId) {
        var dossierDefinition = new DossierDefinitionImpl(columnId, rawProperty, DossierValueRepresentation.STACKED, outputType, DossierHideType.NONE, 5L, "");
        definitionStore.removeDefinition(dossierDefinition);
        final var objectTextAdder = Labels.literal(mTitleId);
        definitionStore.writeDefinitionValue(dossierDefinition, objectTextAdder, null, null);

        // Add column description
        final var columnDescription = Labels.literal(m3DescriptionId);
        // Unlike buildColumns, the description comes from a message key and the slot's last
        // argument is null.
        definitionStore.writeDefinitionSlot(dossierDefinition, columnDescription, null, null);
    }
}
