/*
 * Provides a singleton Spring component that is itself the exploration tree, built with a node
 * factory bound to the injected exploration service. Construction registers the default user and
 * copies the initialization config's display flags and computation methods into that user and its
 * cache. It then loads the IRI-to-prefix map from the store's storage path into a PrefixMapper,
 * which getTreeModel exposes. The query methods read the property manager and the default user's
 * menu categories, and they return deduplicated streams or sets.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.closure.model.PredicateScope;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreInitializationConfig;
import de.cybenix.semspect.server.backend.rdf.store.PrefixMapper;
import de.cybenix.semspect.server.backend.rdf.store.YamlFiles;
import de.cybenix.semspect.server.core.util.mapping.StringMapper;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.semspect.store.exploration.menu.entry.MenuEntry;
import de.cybenix.semspect.store.exploration.menu.entry.MenuEntryGroup;
import de.cybenix.semspect.store.exploration.SemSpectExploration;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.IndexScope;
import de.cybenix.utils.collections.tree.Tree;
import de.cybenix.utils.collections.tree.TreeNode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class ExplorationTreeService extends Tree<ExplorationNode> {
    private final SemSpectExploration explorationService;

    private final SemStoreInitializationConfig initializationConfig;

    private PrefixMapper treeModel;

    @Autowired
    public ExplorationTreeService(SemSpectExploration explorationService, SemStoreInitializationConfig initializationConfig) {
        super(new ExplorationNodeFactory(explorationService));
        this.explorationService = explorationService;
        this.initializationConfig = initializationConfig;
        // init runs last because it reads both fields just assigned, so the bean is fully
        // configured before the constructor returns.
        this.init();
    }

    private void init() {
        var defaultUserManager = explorationService.addUser(BackendConstants.defaultUserName);

        // The visible flag comes from the classes-and-properties-as-resources setting, and the
        // hidden flag comes from the top-class-in-tree setting.
        defaultUserManager.setUiClassesVisible(initializationConfig.isShowClassesAndPropertiesAsResources());
        defaultUserManager.setUiClassesHidden(initializationConfig.isShowTopClassInTree());

        // Each computation method and caching choice is set on the default user's cache, not
        // globally.
        defaultUserManager.getCache().setExplorationMenuComputationMethod(initializationConfig.getExplorationMenuComputationMethod());
        defaultUserManager.getCache().setExplorationMenuWithoutCountComputationMethod(initializationConfig.getExplorationMenuWithoutCountComputationMethod());
        defaultUserManager.getCache().setPredecessorCountComputationMethod(initializationConfig.getPredecessorCountComputationMethod());
        defaultUserManager.getCache().setCacheGroups(initializationConfig.isCacheGroups());
        defaultUserManager.getCache().setSortingMethod(initializationConfig.getSortingMethod());
        defaultUserManager.getCache().setJoinComputationMethod(initializationConfig.getJoinComputationMethod());
        defaultUserManager.getCache().setFilterComputationMethod(initializationConfig.getFilterComputationMethod());

        explorationService.getPropertyStore().setLogMemoryUsage(initializationConfig.isLogMemoryUsage());

        // The map file path is derived from the service's storage path and read as an untyped Map
        // before the PrefixMapper wraps it.
        var mapEntries = YamlFiles.readYaml(ExplorationStore.iriToPrefixMapFile(explorationService.getStoragePath()), Map.class);

        treeModel = new PrefixMapper(mapEntries);
    }

    public SemStoreInitializationConfig getInitializationConfig() {
        return initializationConfig;
    }

    public SemSpectExploration getExplorationService() {
        return explorationService;
    }

    public ExplorationManager getDefaultUserExploration() {
        return getExplorationService().getUser(BackendConstants.defaultUserName);
    }

    public Stream<String> getClassNames() {
        return getExplorationService().getPropertyManager().getClassIris().stream();
    }

    /**
     * Concatenates the subClassOf IRIs, the equivalent-or-ancestor predicates of each menu-group
     * IRI, and the properties and text properties of every class, then drops duplicates. The
     * reduce runs over exactly four streams, so it always yields a value. getClassNames is called
     * once for each of the two class-based streams.
     */
    public Stream<String> getAllNames() {
        MatchMode propertyManager = getExplorationService().getPropertyManager();
        var subClassOfStream = propertyManager.getSubClassOfIris().stream();

        var uriPropertyNames = getMenuEntryGroups()
                .stream()
                .map(MenuEntryGroup::getIri)
                .map(iri -> propertyManager.getPredicates(iri, PredicateScope.EQUIVALENT_AND_ANCESTOR_PREDS))
                .flatMap(Collection::stream);

        var propertiesOfClassNames = getClassNames().map(propertyManager::getPropertiesOfClass).flatMap(Collection::stream);

        var textPropertiesOfClassNames = getClassNames().map(propertyManager::getTextPropertiesOfClass).flatMap(Collection::stream);

        return Stream.of(subClassOfStream, uriPropertyNames, propertiesOfClassNames, textPropertiesOfClassNames)
                .reduce(Stream::concat)
                .orElse(Stream.empty())
                .distinct();
    }

    /**
     * Joins the term's properties under the OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES
     * scope with the term's own predicates, then drops duplicates. Both lookups use equivalent
     * predicates only, not ancestors.
     */
    public Stream<String> getRelatedProperties(String term) {
        MatchMode propertyIndex = getExplorationService().getPropertyManager();
        var propertiesOfSubclasses = propertyIndex.getPropertiesOf(term,
                IndexScope.OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES,
                PredicateScope.EQUIVALENT_PREDS);
        var directProperties = propertyIndex.getPredicates(term, PredicateScope.EQUIVALENT_PREDS);
        return Stream.concat(propertiesOfSubclasses.stream(), directProperties.stream()).distinct();
    }

    /**
     * Flattens each category of the default user, together with all of its descendants, into a
     * set, so entries that are equal under equals collapse into one.
     */
    public Set<MenuEntry> getAllMenuEntries() {
        return getExplorationService().getUser(BackendConstants.defaultUserName).getCategories()
                .stream()
                .flatMap(this::flattenMenuEntries)
                .collect(Collectors.toSet());
    }

    /**
     * Recomputes the full flattening on every call, then keeps only MenuEntryGroup instances.
     */
    public Set<MenuEntryGroup> getMenuEntryGroups() {
        return getAllMenuEntries().stream()
                .filter(MenuEntryGroup.class::isInstance)
                .map(MenuEntryGroup.class::cast)
                .collect(Collectors.toSet());
    }

    /**
     * Walks the tree in pre-order: the entry comes first, then each child's subtree, recursively.
     */
    private Stream<MenuEntry> flattenMenuEntries(MenuEntry entry) {
        return Stream.concat(Stream.of(entry), entry.getChildren().stream().flatMap(this::flattenMenuEntries));
    }

    /**
     * Both tree hooks are overridden with empty bodies, so adding or removing nodes triggers
     * nothing here.
     */
    @Override
    protected void nodeAdded(TreeNode node) {
        // no reaction to added nodes
    }

    @Override
    protected void nodeRemoved(TreeNode node) {
        // no reaction to removed nodes
    }

    /**
     * Returns the PrefixMapper built in init, typed as its StringMapper supertype.
     */
    public StringMapper getTreeModel() {
        return treeModel;
    }
}
