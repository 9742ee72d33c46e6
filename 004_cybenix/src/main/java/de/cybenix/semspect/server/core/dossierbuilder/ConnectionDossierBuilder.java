/*
 * Builds a node dossier view from connection data, which is a set of node ids plus, per node id, a
 * map from property name to value set. buildDossier first stores under the top-relation key the
 * union of every key's values. It then walks each id and the top relation. For each, it resolves
 * the graph node, registers its definition, turns property names into connection property ids
 * through the store, and attaches that node's columns followed by the five fixed object and
 * relation columns. Once all nodes are done, each property column gets a value type computed from
 * the values merged across all nodes.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.error.DuplicateElementException;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.support.connection.ConnectionData;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static de.cybenix.semspect.server.core.model.ModelFactory.LEFT_OBJECT;
import static de.cybenix.semspect.server.core.model.ModelFactory.LEFT_OBJECT_LABEL;
import static de.cybenix.semspect.server.core.model.ModelFactory.RELATION;
import static de.cybenix.semspect.server.core.model.ModelFactory.RIGHT_OBJECT;
import static de.cybenix.semspect.server.core.model.ModelFactory.RIGHT_OBJECT_LABEL;
import static de.cybenix.semspect.server.core.model.ModelFactory.resourceDefinitionOf;
import static de.cybenix.semspect.server.core.model.ModelFactory.identifierOf;
import static de.cybenix.semspect.server.core.model.ModelFactory.connectionPropertyIdOf;

/**
 * Builds the dossier into a module.
 */
public class ConnectionDossierBuilder implements DossierBuilder {
    /**
     * Node ids, as strings, that get their own columns; the top relation key is always processed
     * as well, after these.
     */
    private final Set<String> propertyIds;
    /**
     * Outer key is a node id string, inner key a property name; the map is kept as given and
     * buildDossier puts a TOP_RELATION entry into it, so it must accept puts.
     */
    private final Map<String, Map<String, Set<UndefinableDefinition>>> valuesByKey;
    private final RelationGraph nodeResolver;
    private final DossierPropertyStore propertyStore;
    private final AttributeTypes valueTypeResolver;

    private final ValueDefinitionFactory resultFactory;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    private final Keyword language;

    private ConnectionDossierBuilder(Set<String> propertyIds, Map<String, Map<String, Set<UndefinableDefinition>>> valuesByKey,
                                     RelationGraph nodeResolver, DossierPropertyStore propertyStore,
                                     AttributeTypes valueTypeResolver,
                                     ValueDefinitionFactory resultFactory,
                                     LocalizedMessages messages,
                                     KeyMapper keyMapper,
                                     Keyword language) {
        this.propertyIds = propertyIds;
        this.valuesByKey = valuesByKey;
        this.nodeResolver = nodeResolver;
        this.propertyStore = propertyStore;
        this.valueTypeResolver = valueTypeResolver;
        this.resultFactory = resultFactory;
        this.messages = messages;
        this.keyMapper = keyMapper;
        this.language = language;
    }

    /**
     * Collects the connection ids into a set and takes the connection's values map directly.
     */
    public static ConnectionDossierBuilder fromConnection(ConnectionData connections, RelationGraph nodeResolver, DossierPropertyStore propertyStore, AttributeTypes valueTypeResolver, ValueDefinitionFactory resultFactory, LocalizedMessages messages, KeyMapper keyMapper, Keyword language) {
        return new ConnectionDossierBuilder(
                connections.ids().collect(Collectors.toSet()),
                connections.valuesByKey(),
                nodeResolver,
                propertyStore,
                valueTypeResolver,
                resultFactory,
                messages,
                keyMapper,
                language);
    }

    /**
     * Exposes the constructor for callers that already hold ids and values.
     */
    public static ConnectionDossierBuilder of(Set<String> propertyIds, Map<String,Map<String,Set<UndefinableDefinition>>> valuesByKey,
                                RelationGraph nodeResolver, DossierPropertyStore propertyStore,
                                AttributeTypes valueTypeResolver,
                                ValueDefinitionFactory resultFactory,
                                LocalizedMessages messages,
                                KeyMapper keyMapper,
                                Keyword language) {
        return new ConnectionDossierBuilder(
                propertyIds,
                valuesByKey,
                nodeResolver,
                propertyStore,
                valueTypeResolver,
                resultFactory,
                messages,
                keyMapper,
                language);
    }

    public DossierViewService buildDossier() {
        // A new builder per call, so each call starts with only the fixed columns registered by
        // create.
        var nodeBuilder = NodeDossierBuilder.create(
                messages,
                language,
                keyMapper
                );
        // Maps a property name to a connection property id. A new id is registered and given the
        // named dossier's relations, target RELATION and the dossier itself as value, so
        // PropertyResolver can later reach the dossier. If register throws
        // DuplicateElementException, none of these steps run and the id already stored under the
        // same identifier is returned, so a name used on several nodes maps to one id.
        var idProvider = (Function<String, ConnectionDossierPropertyId>)k -> {
            Dossier d = propertyStore.requireByName(k).asModel();
            ConnectionDossierPropertyId id = connectionPropertyIdOf(k, d.getImageUrl());
            try {
                // register the new connection property; an existing one is reused below
                propertyStore.register(id);
                propertyStore.relations(d).forEach((r)->
                        propertyStore.add(id,r.value(),r.model(),r.texts())
                );
                propertyStore.setTarget(id, ConnectionDossierPropertyId.Target.RELATION);
                propertyStore.setValue(id, d);
                return id;
            } catch (DuplicateElementException e) {
                return propertyStore.require(id.getIdentifier()).asConnectionId();
            }
        };

        // Must run before the loop so the TOP_RELATION key appended to the stream finds its merged
        // values.
        valuesByKey.put(TopConcept.TOP_RELATION.asString(), mergeValues());

        // Collects values per property across all nodes; applyValueTypes reads it only after the
        // loop, so a property column is typed from every node's values.
        SortedMap<DossierProperty, Set<UndefinableDefinition>> mergedValues = new TreeMap<>();

        Stream.concat(
                        propertyIds.stream(),
                        Stream.of(TopConcept.TOP_RELATION.asString())
                )
                .forEach(k -> {
            // A key with no values yields an empty map, so that node still gets a definition but
            // only the five fixed columns.
            Map<String, Set<UndefinableDefinition>> map = valuesByKey.getOrDefault(k, Collections.emptyMap());
            TopConcept node = nodeResolver.require(identifierOf(k));
            var holder = resourceDefinitionOf(node);
            nodeBuilder.putDefinition(node, holder);
            // Property ids are kept sorted by the TreeMap, which fixes the order of the built
            // columns, and each value set is copied into a TreeSet. If two names resolve to the
            // same id, the merge function throws a RuntimeException.
            var dossierMap = map.entrySet().stream()
                    .collect(Collectors.toMap(
                            e -> idProvider.apply(e.getKey()),
                            e -> new TreeSet<>(e.getValue()),
                            (a, b) -> { throw new RuntimeException(String.format("Duplicate key for values %s and %s", a, b));},
                            TreeMap::new
                    ));

            // Adds this node's values under each property id into mergedValues.
            dossierMap.forEach((key, values) -> CollectionUtils.putAllIntoSet(key, values, mergedValues));
            // Columns already registered in nodeBuilder are reused rather than created again.
            List<DossierPropertyDescriptor> columns = DossierColumns.buildColumns(nodeBuilder, dossierMap.keySet(), propertyStore);

            // The fixed columns were registered by NodeDossierBuilder.create, so these lookups
            // find them and they follow the property columns in the list.
            columns.add(nodeBuilder.getOrCreateColumn(LEFT_OBJECT));
            columns.add(nodeBuilder.getOrCreateColumn(LEFT_OBJECT_LABEL));
            columns.add(nodeBuilder.getOrCreateColumn(RIGHT_OBJECT));
            columns.add(nodeBuilder.getOrCreateColumn(RIGHT_OBJECT_LABEL));
            columns.add(nodeBuilder.getOrCreateColumn(RELATION));

            nodeBuilder.putColumns(holder, columns);
        });
        // Any property whose merged set is empty makes createResult throw FatalError here.
        DossierColumns.applyValueTypes(mergedValues, nodeBuilder, propertyStore, resultFactory, valueTypeResolver);
        return nodeBuilder;
    }

    /**
     * Merges the values of all keys into one map.
     */
    public Map<String, Set<UndefinableDefinition>> mergeValues() {
        Map<String, Set<UndefinableDefinition>> map = CollectionUtils.newMap();
        valuesByKey.values().forEach(sets -> CollectionUtils.mergeSets(map, sets));
        return map;
    }

    @Override
    public DossierViewService provide() {
        return buildDossier();
    }

}
