/*
 * Builds the graph-level definition store for relationship types. buildGraph creates a
 * GraphDefinitionCache and turns each relationship attribute name into a connection property
 * registered with the ConnectionDossierBuilder. For every relationship type, and for the synthetic
 * top relation, it stores the relation's dossier definition together with its column list.
 * Attribute keys from all relationships are gathered along the way and registered as values once
 * at the end. propertyMappings is shared state: buildGraph adds the top relation entry to it
 * before the loop reads it back.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.service.configuration.DossierAttributeIndex;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.exception.DuplicateEntityException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueSpecFactory;
import de.cybenix.semspect.server.core.model.label.Labels;
import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.utils.collections.CollectionUtils;
import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.val;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DossierBuilder implements ResourceBuilder {
    private final Set<String> names;
    /**
     * Maps a relationship type name to attribute names and then to keys. The Summary-based create
     * passes summary.getRelationshipAttributes() as returned, and buildGraph puts into this map,
     * so it has to be mutable.
     */
    private final Map<String, Map<String, Set<UndefinableKey>>> propertyMappings;
    private final RelationGraph resolver;
    private final ConnectionDossierBuilder dossierMapper;
    private final DossierAttributeIndex dossierHelper;
    private final ValueSpecFactory schema;
    private final MessageSource dossierSource;
    private final StringMapper conceptResolver;
    private final Text session;

    /**
     * Collects summary.getRelTypes() into a set, so duplicate relationship type names collapse
     * into one.
     */
    public static DossierBuilder create(Summary summary, RelationGraph resolver, ConnectionDossierBuilder dossierMapper, DossierAttributeIndex dossierHelper, ValueSpecFactory schema, MessageSource dossierSource, StringMapper conceptResolver, Text session) {
        return new DossierBuilder(
                summary.getRelTypes().collect(Collectors.toSet()),
                summary.getRelationshipAttributes(),
                resolver,
                dossierMapper, dossierHelper, schema, dossierSource, conceptResolver, session
        );
    }
    public static DossierBuilder create(Set<String> names, Map<String, Map<String, Set<UndefinableKey>>> propertyMapping, RelationGraph resolver, ConnectionDossierBuilder dossierMapper, DossierAttributeIndex dossierHelper, ValueSpecFactory schema, MessageSource dossierSource, StringMapper conceptResolver, Text session) {
        return new DossierBuilder(
                names, propertyMapping, resolver, dossierMapper, dossierHelper, schema, dossierSource, conceptResolver, session
        );
    }

    public GraphDefinitionStore buildGraph() {
        val graphCache = GraphDefinitionCache.create(dossierSource, session, conceptResolver);
        // registers a connection property per relationship attribute; an already registered one is reused
        Function<String, ConnectionDossierPropertyId> dossierIdMapper = name -> {
            val direction = dossierMapper.propertyNamed(name).asDirection();
            val id = ModelFactory.connectionPropertyIdOf(name);
            // registerDirection runs before the try block, so it is called even when the property
            // turns out to exist already.
            val directionId = dossierMapper.registerDirection(direction);
            try {
                // A DuplicateEntityException from any call in this block skips the remaining
                // setters; the catch then returns the connection id of the property already stored
                // under this id.
                dossierMapper.checkProperty((DossierPropertyId) id);
                dossierMapper.setLabelFor(id, Labels.setLabel(), Text.EMPTY, Set.of(directionId));
                dossierMapper.setTarget(id, Target.RELATION);
                dossierMapper.setDirection(id, direction);
                return id;
            } catch (DuplicateEntityException ex) {
                return dossierMapper.propertyOf(id.getId()).asConnectionPropertyId();
            }
        };
        // The top relation gets the mapping that collectDefinitions builds from every
        // relationship. It has to be put here, before the loop, because the loop's getOrDefault
        // reads it back under the TOP_RELATION name.
        propertyMappings.put(TopRelation.TOP_RELATION.asString(), collectDefinitions());
        // Accumulates, across all relations, the keys for each connection property id, for the
        // final registerValues call; the TreeMap keeps the ids sorted.
        val ids = new TreeMap<ConnectionDossierPropertyId, TreeSet<UndefinableKey>>();
        // Covers each relationship type name plus the top relation. A name without an entry in
        // propertyMappings gets an empty attribute map, so no attribute ids are resolved for it.
        Stream.concat(names.stream(), Stream.of(TopRelation.TOP_RELATION.asString())).forEach(relName -> {
            val defs = propertyMappings.getOrDefault(relName, Collections.emptyMap());
            val rel = resolver.findRelation(ModelFactory.identifierOf(relName));
            val relConcept = ModelFactory.dossierDefinitionOfRelation(rel);

            graphCache.put(rel, relConcept);
            // Each attribute name becomes its connection property id, paired with a sorted TreeSet
            // copy of its keys. For example, KNOWS with attributes {since: {k1}} yields
            // {id(since): [k1]}. The merge function throws a RuntimeException if two attribute
            // names of one relation resolve to the same id, instead of merging their key sets.
            val resolvedDefinitions = defs.entrySet().stream().collect(Collectors.toMap(e -> dossierIdMapper.apply(e.getKey()), e -> new TreeSet<>(e.getValue()),
                    (a, b) -> {
                        throw new RuntimeException(String.format("Duplicate key for values %s and %s", a, b));
                    },
                    TreeMap::new)
            );
            resolvedDefinitions.forEach((k, v) -> CollectionUtils.addAllToSetValue(k, v, ids));
            // Columns for this relation's attribute properties come first. The five standard
            // columns are then appended in a fixed order, fetched by URL from the ones
            // GraphDefinitionCache.create registered.
            val columns = ConnectionDossierColumns.buildColumns(graphCache, resolvedDefinitions.keySet(), dossierMapper);

            columns.add(graphCache.getByUrl(ModelFactory.LEFT_OBJECT));
            columns.add(graphCache.getByUrl(ModelFactory.LEFT_OBJECT_LABEL));
            columns.add(graphCache.getByUrl(ModelFactory.RIGHT_OBJECT));
            columns.add(graphCache.getByUrl(ModelFactory.RIGHT_OBJECT_LABEL));
            columns.add(graphCache.getByUrl(ModelFactory.RELATION));

            graphCache.setDefinitionsFor(relConcept, columns);
        });
        // Runs once after the loop, with the ids gathered from every relation, the top relation
        // included.
        ConnectionDossierColumns.registerValues(ids, graphCache, dossierMapper, schema, dossierHelper);
        return graphCache;
    }
    /**
     * Merges the attribute maps of all entries currently in propertyMappings into a fresh map
     * through CollectionUtils.putAllSets. buildGraph calls it before adding the top relation
     * entry, so on a first build that entry is not part of its own input.
     */
    public Map<String, Set<UndefinableKey>> collectDefinitions() {
        val relationships = CollectionUtils.<String, Set<UndefinableKey>>newMap();
        propertyMappings.values().forEach(m -> CollectionUtils.putAllSets(relationships, m));
        return relationships;
    }
    @Override
    public Module build() {
        return buildGraph();
    }
}
