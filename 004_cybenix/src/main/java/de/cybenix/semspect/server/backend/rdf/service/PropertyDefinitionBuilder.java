/*
 * Builds a dossier view service that gives, for each indexed predicate, the literal kind of every
 * inverse and range value name. buildPropertyTree collects the backend's indexed predicates into a
 * map from predicate name to a per-name definition map, renaming one fixed top-property IRI to the
 * top relation's name. It hands that map, with the identifiers of all relation graph elements, to
 * ConnectionDossierBuilder. Each definition is a singleton set holding a key for the kind the
 * property index reports, and provide rebuilds the whole view on each call.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.LiteralType;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.dossier.definition.PropertyDossierKey;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.service.exploration.dossier.DossierDefinitionSource;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.store.indices.property.PropertyIndex;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class PropertyDefinitionBuilder implements DossierDefinitionSource {

    private final DatabaseContext backend;
    /**
     * Fetched once from the backend's exploration store at construction and queried by both
     * mapDatatypes and datatypeOf.
     */
    private final PropertyIndex index;
    private final RelationGraph graph;
    private final DossierPropertyStore propertyStore;
    private final AttributeTypes attributeTypes;
    private final ValueDefinitionFactory valueDefinitionFactory;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    private final Keyword language;

    /**
     * Package-private; callers outside the package go through create.
     */
    PropertyDefinitionBuilder(DatabaseContext backend, RelationGraph graph, DossierPropertyStore propertyStore,
                              AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory, LocalizedMessages messages,
                              KeyMapper keyMapper, Keyword language) {
        this.backend = backend;
        this.index = backend.getExplorationStore().getPropertyManager();
        this.graph = graph;
        this.propertyStore = propertyStore;
        this.attributeTypes = attributeTypes;
        this.valueDefinitionFactory = valueDefinitionFactory;
        this.messages = messages;
        this.keyMapper = keyMapper;
        this.language = language;
    }

    public static PropertyDefinitionBuilder create(DatabaseContext backend, RelationGraph graph, DossierPropertyStore propertyStore,
                                                   AttributeTypes attributeTypes, ValueDefinitionFactory valueDefinitionFactory, LocalizedMessages messages,
                                                   KeyMapper keyMapper, Keyword language) {
        return new PropertyDefinitionBuilder(backend, graph, propertyStore, attributeTypes, valueDefinitionFactory, messages, keyMapper, language);
    }

    public DossierViewService buildPropertyTree() {

        // The value mapper still receives the original predicate IRI, so the top property's
        // definitions are looked up under that IRI even though its key is renamed. If two
        // predicates end up with the same key, as when one already equals the top relation's
        // string, toMap throws IllegalStateException.
        final var defs = this.backend.getIndexedPredicates()
            .collect(Collectors.toMap(
                    x -> {
                        // Only this exact IRI is renamed; every other predicate keeps its name as
                        // the key.
                        if ("http://www.product.example/topProperty".equals(x)) {
                            return TopConcept.TOP_RELATION.asString();
                        }
                        return x;
                    },
                    this::mapDatatypes
            ));
        // The first argument holds the identifier strings of every element in the relation graph,
        // gathered independently of the indexed predicates.
        return ConnectionDossierBuilder.of(
                this.graph.getAll().stream().map((x) -> x.getIdentifier().asString()).collect(Collectors.toSet()),
                defs,
                this.graph, this.propertyStore, this.attributeTypes, this.valueDefinitionFactory, this.messages, this.keyMapper, this.language
        ).buildDossier();
    }

    /**
     * Without distinct, a name found in both the inverse and range sets would reach toMap twice
     * and throw IllegalStateException.
     */
    private Map<String, Set<UndefinableDefinition>> mapDatatypes(String node) {
        // Inverse and range names are merged into one map; a name present in both sets is
        // mapped once.
        return Stream.of(
                this.index.getInverseValueNames(node),
                this.index.getRangeValueNames(node)
        )
                .flatMap(Set::stream)
                .distinct()
                .collect(Collectors.toMap(Function.identity(), this::datatypeOf));
    }

    /**
     * Works like DatatypeDefinitionBuilder.datatypeOf: it asks the index for the predicate's
     * literal kind, logs it at debug level and wraps it in an immutable one-element set.
     */
    private Set<UndefinableDefinition> datatypeOf(String predicate) {
        final LiteralType predicateType = this.index.getKindOfPredicateName(predicate);
        Logger.debug("Found datatype {} for property {}", predicateType, predicate);
        return Set.of(new PropertyDossierKey(predicateType));
    }

    @Override
    public DossierViewService provide() {
        // Delegates to buildPropertyTree, so every call reads the index and graph again.
        return this.buildPropertyTree();
    }
}
