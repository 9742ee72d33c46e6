/*
 * Builds a definition store that maps each backend class node to the literal kinds of the
 * properties related to it. buildDefinitions reads the class nodes twice. The first pass builds a
 * map keyed by a one-element set holding the node's first key, whose value maps each related
 * property name to a singleton set of PropertyDossierKey. The second pass collects the plain first
 * keys. Both results go with the injected collaborators to DefinitionStoreBuilder, and nothing is
 * cached between builds.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.LiteralType;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.dossier.definition.PropertyDossierKey;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.service.exploration.dossier.DefinitionStoreBuilder;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStoreSource;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.category.resolution.CategoryResolverFactory;
import de.cybenix.semspect.store.exploration.analysis.tree.SubjectNode;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Serves as a DefinitionStoreSource; every field is set once in the constructor and only read
 * afterwards.
 */
public class DatatypeDefinitionBuilder implements DefinitionStoreSource {

    private final DatabaseContext backend;
    /**
     * Taken once from the backend's exploration store at construction, so later builds query the
     * index that was current then; datatypeOf asks it for each property's literal kind.
     */
    private final de.cybenix.semspect.store.indices.property.PropertyIndex propertyManager;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    private final AttributeTypes attributeTypes;
    private final ValueDefinitionFactory valueDefinitionFactory;
    private final CategoryResolverFactory categoryResolverFactory;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    private final Keyword language;

    public DatatypeDefinitionBuilder(DatabaseContext backend, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore,
                                     AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory, CategoryResolverFactory categoryResolverFactory,
                                     LocalizedMessages messages, KeyMapper keyMapper, Keyword language) {
        this.backend = backend;
        this.propertyManager = backend.getExplorationStore().getPropertyManager();
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.attributeTypes = attributeTypes;
        this.valueDefinitionFactory = valueDefinitionFactory;
        this.categoryResolverFactory = categoryResolverFactory;
        this.messages = messages;
        this.keyMapper = keyMapper;
        this.language = language;
    }

    /**
     * Static factory that forwards all arguments unchanged to the constructor.
     */
    public static DatatypeDefinitionBuilder create(DatabaseContext backend, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore,
                                                   AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory, CategoryResolverFactory categoryResolverFactory,
                                                   LocalizedMessages messages, KeyMapper keyMapper, Keyword language) {
        return new DatatypeDefinitionBuilder(backend, categoryLabeler, propertyStore, attributeTypes, valueDefinitionFactory, categoryResolverFactory, messages, keyMapper, language);
    }

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so two class nodes with
     * the same first key make the build fail. For nodes A (properties p, q) and B (property r) the
     * result maps {A} to {p, q} and {B} to {r}, each with its kind key, and passes the key set {A,
     * B} alongside.
     */
    public DefinitionStore buildDefinitions() {
        return DefinitionStoreBuilder.of(
            backend.getClassNodes().stream().collect(Collectors.toMap(subjectNode -> Set.of(subjectNode.firstKey()), this::mapDatatypes)),
            backend.getClassNodes().stream().map(SubjectNode::firstKey).collect(Collectors.toSet()),
            categoryLabeler, propertyStore, attributeTypes, valueDefinitionFactory, categoryResolverFactory, messages, keyMapper, language
        ).build();
    }

    /**
     * Related properties are looked up by the node's first key only; a property name that occurs
     * twice in that stream makes toMap throw IllegalStateException.
     */
    private Map<String, Set<UndefinableDefinition>> mapDatatypes(SubjectNode node) {
        return backend.getRelatedProperties(
            node.firstKey()
            ).collect(Collectors.toMap(Function.identity(), this::datatypeOf));
    }

    /**
     * The kind is wrapped in an immutable one-element set, so each property always carries exactly
     * one definition; the debug log records every lookup.
     */
    private Set<UndefinableDefinition> datatypeOf(String name) {
        final LiteralType type = propertyManager.getKindOfPredicateName(name);
        Logger.debug("Found datatype {} for property {}", type, name);
        return Set.of(new PropertyDossierKey(type));
    }

    /**
     * Delegates to buildDefinitions, so every call reads the backend again and returns a new
     * store.
     */
    @Override
    public DefinitionStore provide() {
        return buildDefinitions();
    }
}
