package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.category.resolution.CategoryResolverFactory;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStoreSource;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.service.exploration.dossier.DefinitionStoreBuilder;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.summary.Summary;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the definition store of the category dossiers from the schema summary of a Neo4j graph:
 * each label set maps its attribute names to the value types the extractor saw.
 */
public class CategoryDefinitionBuilder implements DefinitionStoreSource {

    private final Summary summary;
    private final CategoryLabeler graph;
    private final DossierPropertyStore context;
    private final AttributeTypes converter;
    private final ValueDefinitionFactory dossierDefinition;
    private final CategoryResolverFactory locator;
    private final LocalizedMessages messages;
    private final KeyMapper resolver;
    private final Keyword nodeTypes;

    CategoryDefinitionBuilder(Summary summary, CategoryLabeler graph, DossierPropertyStore context,
                              AttributeTypes converter, ValueDefinitionFactory dossierDefinition, CategoryResolverFactory locator,
                              LocalizedMessages messages, KeyMapper resolver, Keyword nodeTypes) {
        this.summary = summary;
        this.graph = graph;
        this.context = context;
        this.converter = converter;
        this.dossierDefinition = dossierDefinition;
        this.locator = locator;
        this.messages = messages;
        this.resolver = resolver;
        this.nodeTypes = nodeTypes;
    }

    public static CategoryDefinitionBuilder create(Summary summary, CategoryLabeler graph, DossierPropertyStore context,
                                                   AttributeTypes converter, ValueDefinitionFactory dossierDefinition, CategoryResolverFactory locator,
                                                   LocalizedMessages messages, KeyMapper resolver, Keyword nodeTypes) {
        return new CategoryDefinitionBuilder(summary, graph, context, converter, dossierDefinition, locator, messages, resolver, nodeTypes);
    }

    public DefinitionStore buildDefinitions() {
        // Every label of the summary is a category name, each taken once so each category dossier
        // is built a single time.
        return DefinitionStoreBuilder.of(
                summary.getCategoryAttributes().entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> toDefinitions(e.getValue()))),
                summary.getLabels().distinct().collect(Collectors.toList()),
                graph, context, converter, dossierDefinition, locator, messages, resolver, nodeTypes
        ).build();
    }

    /**
     * The attribute types of the summary as definitions, in a new mutable map. A value the
     * extractor could not type stays undefined.
     */
    static Map<String, Set<UndefinableDefinition>> toDefinitions(Map<String, Set<UndefinableKey>> attributeTypes) {
        Map<String, Set<UndefinableDefinition>> definitions = new HashMap<>();
        attributeTypes.forEach((name, keys) -> definitions.put(name, keys.stream()
                .map(CategoryDefinitionBuilder::toDefinition)
                .collect(Collectors.toSet())));
        return definitions;
    }

    private static UndefinableDefinition toDefinition(UndefinableKey key) {
        if (key.isUndefined()) {
            return UndefinableDefinition.UNDEFINED;
        }
        return key.castTo(UndefinableDefinition.class);
    }

    /**
     * Builds a new store on every call.
     */
    @Override
    public DefinitionStore provide() {
        return buildDefinitions();
    }
}
