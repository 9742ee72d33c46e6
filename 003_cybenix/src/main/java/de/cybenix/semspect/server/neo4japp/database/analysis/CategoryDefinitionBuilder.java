/*
 * Turns a schema Summary into the DefinitionStore used by category dossiers. buildDefinitions
 * converts each category's attribute keys into definitions through toDefinitions and collects the
 * distinct labels. It then hands both, with the shared collaborators, to DefinitionStoreBuilder,
 * whose build produces the store. provide, the DefinitionStoreSource entry point, reruns this
 * whole path on each call, so each caller gets a separate store built from the summary as it reads
 * at that moment. All fields are set once at construction and never changed afterwards.
 */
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

    /**
     * Supplies both the per-category attribute map and the label stream, and is read again on
     * every buildDefinitions call.
     */
    private final Summary summary;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore dossierPropertyStore;
    private final AttributeTypes attributeTypes;
    private final ValueDefinitionFactory valueDefinitionFactory;
    private final CategoryResolverFactory categoryResolverFactory;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    private final Keyword keyword;

    /**
     * Package-private. Outside the package, create is the entry point, and both take the same nine
     * arguments in the same order.
     */
    CategoryDefinitionBuilder(Summary summary, CategoryLabeler categoryLabeler, DossierPropertyStore dossierPropertyStore,
                              AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory, CategoryResolverFactory categoryResolverFactory,
                              LocalizedMessages messages, KeyMapper keyMapper, Keyword keyword) {
        this.summary = summary;
        this.categoryLabeler = categoryLabeler;
        this.dossierPropertyStore = dossierPropertyStore;
        this.attributeTypes = attributeTypes;
        this.valueDefinitionFactory = valueDefinitionFactory;
        this.categoryResolverFactory = categoryResolverFactory;
        this.messages = messages;
        this.keyMapper = keyMapper;
        this.keyword = keyword;
    }

    public static CategoryDefinitionBuilder create(Summary summary, CategoryLabeler categoryLabeler, DossierPropertyStore dossierPropertyStore,
                                                   AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory, CategoryResolverFactory categoryResolverFactory,
                                                   LocalizedMessages messages, KeyMapper keyMapper, Keyword keyword) {
        return new CategoryDefinitionBuilder(summary, categoryLabeler, dossierPropertyStore, attributeTypes, valueDefinitionFactory, categoryResolverFactory, messages, keyMapper, keyword);
    }

    /**
     * The keys come from a map's entry set and are therefore unique, so toMap cannot meet a
     * duplicate key. The labels keep their stream order after distinct, which drops later repeats.
     */
    public DefinitionStore buildDefinitions() {
        // Every label of the summary is a category name, each taken once so each category dossier
        // is built a single time.
        return DefinitionStoreBuilder.of(
                summary.getCategoryAttributes().entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> toDefinitions(e.getValue()))),
                summary.getLabels().distinct().collect(Collectors.toList()),
                categoryLabeler, dossierPropertyStore, attributeTypes, valueDefinitionFactory, categoryResolverFactory, messages, keyMapper, keyword
        ).build();
    }

    /**
     * The attribute types of the summary as definitions, in a new mutable map. A value the
     * extractor could not type stays undefined.
     */
    static Map<String, Set<UndefinableDefinition>> toDefinitions(Map<String, Set<UndefinableKey>> attributeTypes) {
        // A fresh HashMap with fresh sets, so a caller may change the result without touching the
        // summary's own maps.
        Map<String, Set<UndefinableDefinition>> definitions = new HashMap<>();
        // Each name's key set is mapped element by element into a set. Keys that become equal
        // definitions collapse into one entry: for example, three undefined keys give the single
        // UNDEFINED. An empty key set gives an empty set.
        attributeTypes.forEach((name, keys) -> definitions.put(name, keys.stream()
                .map(CategoryDefinitionBuilder::toDefinition)
                .collect(Collectors.toSet())));
        return definitions;
    }

    private static UndefinableDefinition toDefinition(UndefinableKey key) {
        // Every undefined key becomes the shared UNDEFINED constant instead of being cast.
        if (key.isUndefined()) {
            return UndefinableDefinition.UNDEFINED;
        }
        // Any other key is returned as a definition through castTo, with no conversion step here.
        return key.castTo(UndefinableDefinition.class);
    }

    /**
     * Builds a new store on every call.
     */
    @Override
    public DefinitionStore provide() {
        // Delegates entirely, so the full conversion and builder run are paid on each call. A
        // caller that wants one shared store has to keep the result itself.
        return buildDefinitions();
    }
}
