/*
 * Wraps one loaded RDF exploration store with its configuration and answers read queries over it:
 * captions, descriptions, image URLs, property classification, predicate lists, content languages
 * and a joined ontology description. Construction sets up a single default exploration user from
 * the initialization settings and loads the store's IRI prefix map, and almost all queries then go
 * through that default user. Locale strings become LanguageFilter weightings in
 * buildLocaleSettings and are cached per string, while ontology descriptions are cached per
 * Keyword locale. As a TransactionManager it hands out ExplorationKey transactions made by
 * ExplorationFactory, and its own commit and rollback hooks do nothing.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.semspect.server.backend.rdf.configuration.AppConfigContext;
import de.cybenix.semspect.server.backend.rdf.configuration.CoreConfigurationRDF;
import de.cybenix.semspect.server.backend.rdf.configuration.PresentationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreGenerationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreInitializationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreSmartModeConfig;
import de.cybenix.semspect.server.backend.rdf.filter.IriPrefixMapper;
import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.KeywordFactory;
import de.cybenix.semspect.server.core.model.database.Status;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.semspect.store.exploration.resource.table.AcceptLanguageBuilder;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.exploration.analysis.tree.SubjectNode;
import de.cybenix.semspect.store.exploration.analysis.tree.TreeNode2;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;
import de.cybenix.semspect.store.persistence.StorePaths;
import de.cybenix.semspect.store.report.errors.CategoryInitException;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * Transactions of this manager are typed ExplorationKey; the factory handed to super binds each
 * one to this store and this dataVersion.
 */
public class DatabaseContext extends TransactionManager<ExplorationKey> {
    private final ExplorationStore exploration;
    private final int storeIndex;
    private final SemStoreConfiguration semStoreConfiguration;
    @NotNull
    private final AppConfigContext appConfig;
    private final SemStoreInitializationConfig initializationConfig;
    private final SemStoreSmartModeConfig smartModeConfig;
    private final SemStoreGenerationConfig generationConfig;
    private final PresentationConfig presentationConfig;
    /**
     * Joined ontology descriptions per Keyword locale, filled lazily by getOntologyDescription;
     * nothing in this class removes entries, so a cached text stays as first computed.
     */
    private final ConcurrentHashMap<Keyword, String> ontologyDescriptions = new ConcurrentHashMap<>();
    /**
     * Built in init from the read-only prefix map and applied as the last step of getCaption and
     * getDefaultCaption.
     */
    private IriPrefixMapper captionResolver;
    private final Status status;
    private final int dataVersion;
    /**
     * The one field a caller can replace after construction, through setMetadata; getMetadata
     * returns the stored map as it is.
     */
    private Map<String, Object> metadata;
    /**
     * Filter for requests without a locale, built once from the configured locales alone.
     */
    private final LanguageFilter defaultLocaleSettings;
    /**
     * Filters for explicit locale strings, keyed by the raw string, so "de" and "DE" are built and
     * cached as separate entries.
     */
    private final Map<String, LanguageFilter> localeSettingsCache = new ConcurrentHashMap<>();
    private Map<String, String> prefixMap;

    public DatabaseContext(ExplorationStore exploration, int storeIndex,
                           AppConfigContext appConfig, Status status, int dataVersion, Map<String, Object> metadata) {
        // dataVersion reaches every ExplorationKey this manager creates and becomes the upper half
        // of its key.
        super(new ExplorationFactory(exploration, dataVersion));
        this.exploration = exploration;
        this.storeIndex = storeIndex;
        this.semStoreConfiguration = appConfig.getSemStoreConfiguration();
        this.appConfig = appConfig;
        this.initializationConfig = semStoreConfiguration.getInitializationConfig();
        this.smartModeConfig = semStoreConfiguration.getSmartConfig();
        this.generationConfig = semStoreConfiguration.getGenerationConfig();
        this.presentationConfig = semStoreConfiguration.getPresentationConfig();
        // init reads exploration and initializationConfig, so it must stay below their
        // assignments; it runs before status, dataVersion and metadata are set and must not read
        // them.
        this.init();
        this.status = status;
        this.dataVersion = dataVersion;
        this.metadata = metadata;
        // Built last because buildLocaleSettings reads presentationConfig through
        // getPresentationConfig, which is assigned above.
        this.defaultLocaleSettings = buildLocaleSettings(null);
    }

    private void init() {
        // Creates the default user that the query methods later fetch again through
        // getDefaultUserExploration.
        ExplorationManager userExploration = exploration.createUser(RdfVocabulary.DEFAULT_USER);
        userExploration.setRdfVocabulary(initializationConfig.isShowClassesAndPropertiesAsResources());
        // The OWL vocabulary is switched on if the top class is either shown in the tree or
        // enabled in exploration.
        userExploration.setOwlVocabulary(
                initializationConfig.isShowTopClassInTree()
                        || initializationConfig.isEnableTopClassInExploration()
        );
        userExploration.setStatementAndAxiomFilter(initializationConfig.isShowStatementClassInTree());
        userExploration.setRdfsClassFilter(initializationConfig.isShowBlankNodeClassesInTree());
        userExploration.getSettings().setTraversalMode(initializationConfig.getExplorationMenuComputationMethod());
        userExploration.getSettings().setResultOrdering(initializationConfig.getExplorationMenuWithoutCountComputationMethod());
        userExploration.getSettings().setExpansionPolicy(initializationConfig.getPredecessorCountComputationMethod());
        userExploration.getSettings().setEnabled(initializationConfig.isCacheGroups());
        userExploration.getSettings().setLabelPolicy(initializationConfig.getSortingMethod());
        userExploration.getSettings().setTripleRole(initializationConfig.getJoinComputationMethod());
        userExploration.getSettings().setIndexScope(initializationConfig.getFilterComputationMethod());
        // The memory-usage logging flag switches the store's session manager on or off.
        this.exploration.getSessionManager().setEnabled(this.initializationConfig.isLogMemoryUsage());
        Path path = exploration.getDirectory();
        // Reads the IRI-to-prefix map from a YAML file located in the store directory through
        // StorePaths.
        this.prefixMap = ConverterFactory.createYamlConverter().readFile(StorePaths.iriToPrefixMapFile(path), BaseConverter.STRING_MAP_TYPE);
        // The same read-only view is given to the prefix mapper and returned by getPrefixMap,
        // so callers cannot change the map the mapper was built from.
        this.prefixMap = Collections.unmodifiableMap(this.prefixMap);
        this.captionResolver = new IriPrefixMapper(this.prefixMap);
    }

    public SemStoreInitializationConfig getInitializationConfig() {
        return this.initializationConfig;
    }

    public SemStoreGenerationConfig getGenerationConfig() {
        return this.generationConfig;
    }

    public PresentationConfig getPresentationConfig() {
        return this.presentationConfig;
    }

    /**
     * Null selects the prebuilt default; any other string is built once and cached, so repeated
     * calls with the same string return the same filter instance.
     */
    public LanguageFilter getLocaleSettings(@Nullable String locale) {
        if (locale == null) {
            return this.defaultLocaleSettings;
        }
        return this.localeSettingsCache.computeIfAbsent(locale, this::buildLocaleSettings);
    }

    /**
     * Puts the requested locale, if any, in front of the configured locales and gives each entry a
     * weight by its position in that chain.
     */
    private LanguageFilter buildLocaleSettings(@Nullable String locale) {
        List<String> configuredLocales = getPresentationConfig().getLocales();
        Stream<String> chain;
        if (locale == null) chain = configuredLocales.stream();
        else chain = Stream.concat(Stream.of(locale), configuredLocales.stream());
        // Null entries are dropped and distinct keeps the first position, so a requested locale
        // that is also configured is weighted only once; for "en" with configured ["en", "*"] the
        // chain is just en, *.
        List<String> uniqueChain = chain.filter(Objects::nonNull).distinct().toList();
        if (uniqueChain.isEmpty()) return new AcceptLanguageBuilder().build();
        AcceptLanguageBuilder builder = new AcceptLanguageBuilder();
        // earlier entries get higher weights, decreasing linearly
        double weightStep = 1d / uniqueChain.size();
        for (int i = 0; i < uniqueChain.size(); i++) {
            String entry = uniqueChain.get(i);
            double weight = 1d - i * weightStep;
            // "*" sets the wildcard weight rather than naming a language; other entries go through
            // Locale.forLanguageTag, which does not throw on an ill-formed tag.
            if (!"*".equals(entry)) {
                builder.addLanguage(Locale.forLanguageTag(entry), weight);
            }
            else {
                builder.setWildcardWeight(weight);
            }
        }
        return builder.build();
    }

    public ExplorationStore getExplorationStore() {
        return this.exploration;
    }

    public ExplorationManager getDefaultUserExploration() {
        return getExplorationStore().getUser(RdfVocabulary.DEFAULT_USER);
    }

    public SemStoreConfiguration getSemStoreConfiguration() {
        return semStoreConfiguration;
    }

    public CoreConfigurationRDF getCoreConfig() {
        return appConfig.getCoreConfig();
    }

    /**
     * Always rdfs:Resource, whatever the store holds.
     */
    public String getRootClassUri() {
        return RdfVocabulary.RDFS_NS + "Resource";
    }

    public SemStoreSmartModeConfig getSmartModeConfig() {
        return this.smartModeConfig;
    }

    /**
     * Returns the equivalent and ancestor predicate names known to the property index.
     */
    public Stream<String> getIndexedPredicates() {
        return getExplorationStore()
                .getPropertyManager()
                .getEquivalentAndAncestorNames()
                .stream();
    }

    /**
     * Returns the asserted data properties, the inverse predicates of the class nodes
     * and the range and inverse values of the indexed predicates, without duplicates.
     */
    public Stream<String> getRelatedPredicates() {
        // getClassNodes walks the whole exploration tree on each call, and getIndexedPredicates is
        // called twice because a stream can be consumed only once.
        PropertyIndex propertyIndex = this.getExplorationStore()
                .getPropertyManager();
        Stream<String> literalPredicates = propertyIndex.getAssertedDataPropertyNames().stream();
        Stream<String> relevantPredicates = this.getClassNodes().stream()
                .map(SubjectNode::firstKey)
                .map(s -> propertyIndex.getInversePredicateNames(s, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS))
                .flatMap(Collection::stream);
        Stream<String> rangeValueNames = this.getIndexedPredicates()
                .map(propertyIndex::getRangeValueNames)
                .flatMap(Collection::stream);
        Stream<String> inverseValueNames = this.getIndexedPredicates()
                .map(propertyIndex::getInverseValueNames)
                .flatMap(Collection::stream);
        // Sources are chained in the listed order and distinct keeps the first occurrence, so a
        // name found in several sources appears once at its earliest position.
        return Stream.of(
                literalPredicates, relevantPredicates, rangeValueNames, inverseValueNames)
                .reduce(Stream::concat)
                .orElse(Stream.empty())
                .distinct();
    }

    /**
     * returns the literal and inverse properties of a class
     *
     * @param className, the iri name of the class
     * @return the names of the properties
     */
    public Stream<String> getRelatedProperties(String className) {
        PropertyIndex propertyIndex = this.getExplorationStore()
                .getPropertyManager();

        // Both lookups here use EQUIVALENT_PREDS, unlike getRelatedPredicates, which asks the
        // index with EQUIVALENT_AND_ANCESTOR_PREDS.
        Set<String> properties = propertyIndex.getLiteralPredicateNames(
                className, SubsumptionScope.OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES, PropertyHierarchyMode.EQUIVALENT_PREDS);

        Collection<String> inverseProperties = propertyIndex.getInversePredicateNames(className, PropertyHierarchyMode.EQUIVALENT_PREDS);
        // Literal predicates come first; an inverse predicate already among them is dropped by
        // distinct.
        return Stream
                .concat(properties.stream(), inverseProperties.stream()).distinct();
    }

    public Set<TreeNode2> getAllExplorationNodes() {
        // Walks every root of the default user's tree and collects into a set, so nodes equal
        // under equals appear once and traversal order is lost.
        return getExplorationStore()
                .getUser(RdfVocabulary.DEFAULT_USER)
                .getTreeNodes()
                .stream()
                .flatMap(this::flattenNodes).
                collect(Collectors.toSet());
    }

    /**
     * Keeps only the SubjectNode instances from the full tree walk.
     */
    public Set<SubjectNode> getClassNodes() {
        return getAllExplorationNodes().stream()
                .filter(s -> s instanceof SubjectNode)
                .map(s -> (SubjectNode) s)
                .collect(Collectors.toSet());
    }

    /**
     * Pre-order recursion: the node itself, then each child's subtree, so call depth grows with
     * tree depth.
     */
    private Stream<TreeNode2> flattenNodes(TreeNode2 root) {
        return Stream.concat(Stream.of(root), root.getChildren()
                .stream()
                .flatMap(this::flattenNodes));
    }

    public boolean isListProperty(String predicate) {
        // An unknown name returns false before any dictionary lookup, so getId is only asked for
        // names present in the property hierarchy.
        if (!isKnownIri(predicate)) {
            return false;
        }
        long predicateId = getDefaultUserExploration().getDictionary().getId((CharSequence) predicate, TripleRole.PREDICATE);
        // List properties are those the collection index reports through isSequenceMember;
        // isContainerProperty below asks isOtherMember on the same index.
        return getDefaultUserExploration().getStore().getRdfCollectionIndex().isSequenceMember(predicateId);
    }

    public boolean isContainerProperty(String predicate) {
        if (!isKnownIri(predicate)) {
            return false;
        }
        long predicateId = getDefaultUserExploration().getDictionary().getId((CharSequence) predicate, TripleRole.PREDICATE);
        return getDefaultUserExploration().getStore().getRdfCollectionIndex().isOtherMember(predicateId);
    }

    public boolean isFunctionalProperty(String predicate) {
        if (!isKnownIri(predicate)) {
            return false;
        }
        return getDefaultUserExploration().getPropertyIndex().isFunctionalPropertyName(predicate);
    }

    public boolean isDataProperty(String predicate) {
        if (!isKnownIri(predicate)) {
            return false;
        }
        return getDefaultUserExploration().getPropertyIndex().isAssertedDataPropertyName(predicate);
    }

    /**
     * A name counts as known only if the property hierarchy holds a node under exactly that name.
     */
    private boolean isKnownIri(String nodeName) {
        return getExplorationStore().getPropertyHierarchy().getNodesByName().get(nodeName) != null;
    }

    public String getCaption(String iri, @Nullable String locale) {
        // Takes the first value of the configured caption properties under the locale's filter,
        // falls back to the IRI itself, then passes the result through the prefix mapper, whether
        // it is a found label or the IRI.
        String label = getDefaultUserExploration()
                .getFirstValue(iri, getPresentationConfig().getCaptionProperties(), getLocaleSettings(locale))
                .orElse(iri);
        return getCaptionResolver().apply(label);
    }

    public String getDefaultCaption(String iri) {
        // Same steps as getCaption but with the default filter, so the per-locale cache is never
        // touched.
        String label = getDefaultUserExploration()
                .getFirstValue(iri, getPresentationConfig().getCaptionProperties(), this.defaultLocaleSettings)
                .orElse(iri);
        return getCaptionResolver().apply(label);
    }

    public String getDescription(String iri, @Nullable String locale) {
        // Without any matching description value the result is an empty string rather than the
        // IRI.
        return getDefaultUserExploration()
                .getFirstValue(iri, getPresentationConfig().getDescriptionProperties(), getLocaleSettings(locale))
                .orElse("");
    }

    public String getDefaultDescription(String iri) {
        return getDefaultUserExploration()
                .getFirstValue(iri, getPresentationConfig().getDescriptionProperties(), this.defaultLocaleSettings)
                .orElse("");
    }

    public Optional<String> resolveImageUrls(Collection<String> nodes) {
        // When image resolution is switched off in the presentation config this returns empty
        // without touching the store.
        if (!getPresentationConfig().isResolveImageUrls()) return Optional.empty();
        // The database name comes from the store configuration and the image properties from the
        // presentation config.
        return RdfExplorationUtils.resolveProxyPath(
                this.appConfig.getSemStoreConfiguration().getDatabase(),
                this.getDefaultUserExploration(),
                this.getCoreConfig().getPayloadResolution(),
                nodes,
                getPresentationConfig().getImageProperties());
    }

    public Optional<String> resolveImageUrl(String node) {
        return resolveImageUrls(Collections.singleton(node));
    }

    public Map<Keyword, String> getLocalizedValues(String target, BiFunction<String, String, String> dataSource) {
        // A null language asks the data source for the language-independent value used as the
        // fallback.
        String fallback = dataSource.apply(target, null);
        // One entry per dictionary language; Collectors.toMap rejects a null value, so dataSource
        // must return non-null text for each language.
        Map<Keyword, String> localized = getDefaultUserExploration().getDictionary().getLanguages()
                .stream()
                .collect(Collectors.toMap(KeywordFactory::create, lang -> dataSource.apply(target, lang)));

        // With languages en and de giving "Car" and "Auto" and fallback "Car", "Auto" differs, so
        // the result is en, de and EMPTY mapped to "Car"; if all equal "Car", or there are no
        // languages, only EMPTY is kept.
        boolean differences = localized.values().stream().anyMatch(e -> !e.equals(fallback));
        if (differences) {
            localized.put(Keyword.EMPTY, fallback);
            return localized;
        } else {
            // Map.of yields an immutable map, while the other branch returns the mutable collected
            // one.
            return Map.of(Keyword.EMPTY, fallback);
        }
    }

    /**
     * @return determines a default that should be applied when not explicitly specified
     */
    public String getContentLanguageDefault() {
        // With configured ["*", "fr", "de"] and content {de, en} the result is "de"; with content
        // {en} it is "fr"; with configured ["*"] and content {en, de} it is the sorted first,
        // "de"; with neither it is null.
        List<String> configuredLanguages = presentationConfig.getLocales();
        Set<String> contentLanguages = getContentLanguages();
        if (configuredLanguages != null && !configuredLanguages.isEmpty()) {
            if (contentLanguages != null && !contentLanguages.isEmpty()) {
                // Prefer the first configured language that exists in the content
                for (String lang : configuredLanguages) {
                    if (!"*".equals(lang) && contentLanguages.contains(lang)) {
                        return lang;
                    }
                }
            }
            // If nothing from the config intersects with content languages, fall back to the first non-wildcard configured language
            for (String lang : configuredLanguages) {
                if (!"*".equals(lang)) {
                    return lang;
                }
            }
        }
        // Final fallback: first content language in sorted order, or null
        if (contentLanguages != null && !contentLanguages.isEmpty()) {
            // Lexicographic order of the language tags.
            return contentLanguages.stream().sorted().findFirst().orElse(null);
        }
        return null;
    }

    public Set<String> getContentLanguages() {
        return getDefaultUserExploration().getDictionary().getLanguages();
    }


    // transactions
    @Override
    protected void rollback(AbstractTransaction t) {
    }

    @Override
    protected void commit(AbstractTransaction t) {
    }

    public KeyMapper getCaptionResolver() {
        return captionResolver;
    }

    public int getStoreIndex() {
        return storeIndex;
    }

    public LanguageFilter getDefaultLocaleSettings() {
        return defaultLocaleSettings;
    }

    public int getDataVersion() {
        return this.dataVersion;
    }

    public Status getStatus() {
        return status;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public Map<String, String> getPrefixMap() {
        return prefixMap;
    }

    /**
     * Joins the labels and descriptions of the ontology and dataset instances; cached per locale.
     */
    public Optional<String> getOntologyDescription(Keyword locale) {
        // computeIfAbsent builds the text once per Keyword locale and returns the cached string
        // afterwards.
        String rawDescription = this.ontologyDescriptions
                .computeIfAbsent(locale, (key) -> {
                    // The Keyword's name picks the filter; a null name gives the default settings
                    // through getLocaleSettings.
                    LanguageFilter filter = this.getLocaleSettings(key.getName());
                    String description = RdfVocabulary.ONTOLOGY_TYPES.stream()
                            .map((option) -> {
                                try {
                                    // Instances of each ontology type are fetched with 1000 passed
                                    // as given; a type whose category fails to initialise is
                                    // turned into null and filtered out.
                                    return this.getDefaultUserExploration().getCenterByName(option, 1000);
                                } catch (CategoryInitException e) {
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull)
                            .flatMap((instances) ->
                                    instances.getNodeNames().stream().sorted().map((iri) -> {
                                        Optional<String> label = this.getDefaultUserExploration()
                                                .getFirstValue(iri, RdfVocabulary.EXTENDED_LABEL_PROPERTIES, filter);
                                        Optional<String> additionalDescription = this.getDefaultUserExploration()
                                                .getFirstValue(iri, RdfVocabulary.EXTENDED_DESCRIPTION_PROPERTIES, filter)
                                                .map((given) -> "<i>%s</i>".formatted(given));
                                        // Label and description are joined by one newline; a
                                        // missing one is dropped, so an IRI with neither yields an
                                        // empty line, which the blank filter below removes.
                                        return Stream.of(label, additionalDescription).flatMap(Optional::stream).collect(Collectors.joining("\n"));
                                    })
                            ).filter((line) -> !line.isBlank())
                            .distinct()
                            .collect(Collectors.joining("\n\n"));
                    return description;
                });
        // A blank result is cached as well, so later calls for that locale return empty without
        // rebuilding.
        if (rawDescription.isBlank()) return Optional.empty();
        return Optional.of(rawDescription);
    }
}
