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

    private final Summary summary;
    private final RelationGraph graph;
    private final DossierPropertyStore context;
    private final AttributeTypes converter;
    private final ValueDefinitionFactory dossierDefinition;
    private final LocalizedMessages messages;
    private final KeyMapper resolver;
    private final Keyword nodeTypes;

    RelationDefinitionBuilder(Summary summary, RelationGraph graph, DossierPropertyStore context,
                              AttributeTypes converter, ValueDefinitionFactory dossierDefinition,
                              LocalizedMessages messages, KeyMapper resolver, Keyword nodeTypes) {
        this.summary = summary;
        this.graph = graph;
        this.context = context;
        this.converter = converter;
        this.dossierDefinition = dossierDefinition;
        this.messages = messages;
        this.resolver = resolver;
        this.nodeTypes = nodeTypes;
    }

    public static RelationDefinitionBuilder create(Summary summary, RelationGraph graph, DossierPropertyStore context,
                                                   AttributeTypes converter, ValueDefinitionFactory dossierDefinition,
                                                   LocalizedMessages messages, KeyMapper resolver, Keyword nodeTypes) {
        return new RelationDefinitionBuilder(summary, graph, context, converter, dossierDefinition, messages, resolver, nodeTypes);
    }

    public DossierViewService buildPropertyTree() {
        // The builder adds a top-relation entry to the map, so it gets a new mutable one.
        Map<String, Map<String, Set<UndefinableDefinition>>> definitions = new HashMap<>();
        summary.getRelationshipAttributes()
                .forEach((relType, attributeTypes) -> definitions.put(relType, CategoryDefinitionBuilder.toDefinitions(attributeTypes)));
        return ConnectionDossierBuilder.of(
                summary.getRelTypes().collect(Collectors.toSet()),
                definitions,
                graph, context, converter, dossierDefinition, messages, resolver, nodeTypes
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
