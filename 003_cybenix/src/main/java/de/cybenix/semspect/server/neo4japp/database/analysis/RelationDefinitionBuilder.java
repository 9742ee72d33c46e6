/*
 * Builds the dossier view service for the relations of a graph from its schema summary. Instances
 * come from create, which forwards to the package-private constructor and keeps all collaborators
 * in final fields. buildPropertyTree reads the summary each time it runs and turns each
 * relationship type's attribute types into definitions with CategoryDefinitionBuilder. It then
 * hands the type set, the definitions and the stored collaborators to ConnectionDossierBuilder and
 * returns the built dossier. provide only delegates to buildPropertyTree, so the two give equal
 * views.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.service.exploration.dossier.DossierDefinitionSource;
import de.cybenix.semspect.server.core.summary.Summary;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the dossier view of the relations from the schema summary of a Neo4j graph: each
 * relationship type maps its attribute names to the value types the extractor saw.
 */
public class RelationDefinitionBuilder implements DossierDefinitionSource {

    /**
     * Source of both the relationship types and their attribute types; it is read on every build,
     * not at construction.
     */
    private final Summary summary;
    private final RelationGraph relationGraph;
    private final DossierPropertyStore dossierPropertyStore;
    /**
     * Passed unchanged to ConnectionDossierBuilder; inside the lambda in buildPropertyTree a
     * parameter of the same name hides this field.
     */
    private final AttributeTypes attributeTypes;
    private final ValueDefinitionFactory valueDefinitionFactory;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    private final Keyword keyword;

    /**
     * Package-private, so code outside this package creates instances through create.
     */
    RelationDefinitionBuilder(Summary summary, RelationGraph relationGraph, DossierPropertyStore dossierPropertyStore,
                              AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory,
                              LocalizedMessages messages, KeyMapper keyMapper, Keyword keyword) {
        this.summary = summary;
        this.relationGraph = relationGraph;
        this.dossierPropertyStore = dossierPropertyStore;
        this.attributeTypes = attributeTypes;
        this.valueDefinitionFactory = valueDefinitionFactory;
        this.messages = messages;
        this.keyMapper = keyMapper;
        this.keyword = keyword;
    }

    public static RelationDefinitionBuilder create(Summary summary, RelationGraph relationGraph, DossierPropertyStore dossierPropertyStore,
                                                   AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory,
                                                   LocalizedMessages messages, KeyMapper keyMapper, Keyword keyword) {
        return new RelationDefinitionBuilder(summary, relationGraph, dossierPropertyStore, attributeTypes, valueDefinitionFactory, messages, keyMapper, keyword);
    }

    public DossierViewService buildPropertyTree() {
        // The builder adds a top-relation entry to the map, so it gets a new mutable one.
        Map<String, Map<String, Set<UndefinableDefinition>>> definitions = new HashMap<>();
        // Here attributeTypes is the lambda parameter, the attributes of relType, not the field;
        // each relationship type gets one entry mapping attribute names to their definition sets.
        summary.getRelationshipAttributes()
                .forEach((relType, attributeTypes) -> definitions.put(relType, CategoryDefinitionBuilder.toDefinitions(attributeTypes)));
        // The type set comes from getRelTypes, not from the keys of definitions, and is collected
        // into a new set on each call.
        return ConnectionDossierBuilder.of(
                summary.getRelTypes().collect(Collectors.toSet()),
                definitions,
                relationGraph, dossierPropertyStore, attributeTypes, valueDefinitionFactory, messages, keyMapper, keyword
        ).buildDossier();
    }

    /**
     * Builds a new view on every call.
     */
    @Override
    public DossierViewService provide() {
        return buildPropertyTree();
    }
}
