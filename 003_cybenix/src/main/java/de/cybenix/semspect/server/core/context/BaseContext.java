/*
 * Assembles the per-request services of a server context: simple getters forward to the shared
 * services holder, and the rest are built on demand from the request's ContextParameters. The
 * heavier builders adjust shared base structures for the request. buildCategoryService applies the
 * category config and the facet definitions to a copy of the base category graph.
 * buildDossierDefinitionService overrides label and description fields per category. Builders call
 * other getters, so asking for one service can trigger building others. For example,
 * getDetailsService builds the dossier definition store and the category graph first. Subclasses
 * supply seven services through the abstract create methods.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.DelegatingCache;
import de.cybenix.semspect.server.core.category.graph.DelegatingStorage;
import de.cybenix.semspect.server.core.service.cache.CacheService;
import de.cybenix.semspect.server.core.service.cache.CacheServiceFactory;
import de.cybenix.semspect.server.core.service.connection.ConnectionService;
import de.cybenix.semspect.server.core.service.connection.ConnectionServiceFactory;
import de.cybenix.semspect.server.core.service.configuration.FacetConfigReader;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.revision.ChangeSource;
import de.cybenix.semspect.server.core.service.revision.CounterStore;
import de.cybenix.semspect.server.core.service.expansion.ExpansionService;
import de.cybenix.semspect.server.core.service.facet.FacetIndex;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierFieldService;
import de.cybenix.semspect.server.core.dossier.cache.DossierQuery;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.RouteNotFoundException;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.ConfigReader;
import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.license2.LicenseInfo;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.UserIdentifier;
import de.cybenix.semspect.server.core.model.dossier.definition.Concept;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Type;
import de.cybenix.semspect.server.core.service.ordering.DefaultDossierFactory;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.utils.graph.TopologicalSort;
import de.cybenix.utils.memo.LazyValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.tinylog.Logger;

import static de.cybenix.semspect.server.core.context.ContextParameters.ignoreMissingCategoriesParameter;
import static de.cybenix.semspect.server.core.context.ContextParameters.routeParameter;
import static de.cybenix.semspect.server.core.context.ContextParameters.sessionIdParameter;
import static de.cybenix.utils.collections.CollectionUtils.addAllToSetValue;
import static de.cybenix.utils.collections.CollectionUtils.addToSetValue;
import static de.cybenix.utils.collections.CollectionUtils.newMap;
import static de.cybenix.utils.collections.CollectionUtils.newSet;
import static de.cybenix.utils.memo.Memoizers.lazy;

public abstract class BaseContext implements ServerContext {

    /**
     * Shared, request-independent services; every builder starts from one of its base objects and
     * never replaces it.
     */
    private final ExtendedServerContext services;
    /**
     * Each lazy field wraps a builder so that nothing is built in the constructor; a builder runs
     * only when its getter asks for the value.
     */
    private final LazyValue<CategoryGraph> lazyCategoryService = lazy(this::buildCategoryService);
    private final LazyValue<RelationGraph> lazyFacetService = lazy(this::buildFacetService);
    private final LazyValue<ExpansionService> lazyExpansionService = lazy(this::createExpansionService);
    private final LazyValue<ConceptQuery> lazyObjectService = lazy(this::createObjectService);
    private final LazyValue<DossierQuery> lazyDossierService = lazy(this::createNodeService);
    private final LazyValue<DossierFieldService> lazyDossierFieldService = lazy(this::createLinkService);
    private final LazyValue<Store> lazyDossierDefinitionService = lazy(this::buildDossierDefinitionService);
    private final LazyValue<DossierFactory> lazyDossierSourceService = lazy(this::buildDossierFactory);
    private final LazyValue<ObjectStore<?>> lazyQueryService = lazy(this::createQueryService);
    private final LazyValue<LabelProvider> lazyDatabaseService = lazy(this::createDatabaseService);
    private final LazyValue<ChangeSource> lazyDataService = lazy(this::createDataService);
    private final LazyValue<CacheService> lazyCacheService = lazy(this::buildCacheService);
    private final LazyValue<ConnectionService> lazyConnectionService = lazy(this::buildConnectionService);

    private final ContextParameters parameters;
    protected final ExecutorService executor;
    protected final TransactionalContext coreServices;

    /**
     * The parameters must already hold everything the builders read, chiefly the category config
     * and, where relevant, the language, session id and route.
     */
    protected BaseContext(
            TransactionalContext coreServices,
            ExtendedServerContext services,
            ContextParameters parameters,
            ExecutorService executor
    ) {
        this.coreServices = coreServices;
        // When the flag is set, getCategoryConfig is called here, so a category config parameter
        // must then be present or GeneralError is thrown; label and description properties are
        // removed before any builder can read the config.
        if (parameters.getOrDefault(ContextParameters.ignoreCategoryConfigsPropertiesParameter, false)) {
            Logger.debug("Ignoring category configs properties config");
            parameters.getCategoryConfig().removeLabelAndDescriptionProperties();
        }
        this.services = services;
        this.parameters = parameters;
        this.executor = executor;
    }

    @Override
    public ClientFactory getSchemaService() {
        return services.getClientFactory();
    }

    @Override
    public ConfigReader getConnectionService() {
        return services.getConfigReader();
    }

    @Override
    public FacetConfigReader getDataService() {
        return services.getFacetConfigReader();
    }

    @Override
    public DataSource<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryService() {
        return services.getCustomCategorySource();
    }

    @Override
    public DataSource<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationService() {
        return services.getSavedExplorationSource();
    }

    @Override
    public UserIdentifier getSettingsModel() {
        return services.getSettingsModel();
    }

    @Override
    public DataStore getModel() {
        return services.getDataStore();
    }

    /**
     * Empty when no session id parameter was set, since that key has no default.
     */
    @Override
    public Optional<SessionIdentifier> getOptionalModel() {
        return parameters.find(sessionIdParameter);
    }

    @Override
    public LicenseInfo getUserService() {
        return services.getUserService();
    }

    @Override
    public SessionManager getDatabaseService() {
        return services.getDatabaseService();
    }

    @Override
    public CategoryGraph getExportService() {
        return lazyCategoryService.get();
    }

    @Override
    public FacetIndex getExplorationService() {
        return services.getExplorationService();
    }

    @Override
    public RelationGraph getImportService() {
        return lazyFacetService.get();
    }

    @Override
    public MessageSource getQueryService() {
        return services.getMessageSource();
    }

    /**
     * Evaluated on every call rather than through a lazy field; the language defaults to
     * Text.EMPTY when no language parameter is set.
     */
    @Override
    public BoundMessages getLanguageService() {
        return getQueryService().bind(parameters.getLanguage());
    }

    @Override
    public Store getValidationService() {
        return lazyDossierDefinitionService.get();
    }

    @Override
    public GraphDefinitionStore getQueryService2() {
        return services.getQueryService2();
    }

    @Override
    public ConnectionDossierBuilder getSyncService() {
        return services.getSyncService();
    }

    @Override
    public SavedExplorationCache getIndexService() {
        return services.getIndexService();
    }

    @Override
    public CategoryDefinitionSource getRequestHandler() {
        return services.getRequestHandler();
    }

    @Override
    public ObjectStore<?> getStoreFactory() {
        return lazyQueryService.get();
    }

    @Override
    public CounterStore getBackendStore() {
        return services.getCounterStore();
    }

    @Override
    public LicenseProvider getDatastoreService() {
        return services.getLicenseProvider();
    }

    @Override
    public ConceptQuery getTreeService() {
        return lazyObjectService.get();
    }

    @Override
    public DossierQuery getNodeService() {
        return lazyDossierService.get();
    }

    @Override
    public DossierFieldService getNodeExpansionService() {
        return lazyDossierFieldService.get();
    }

    @Override
    public ExpansionService getExpansionService() {
        return lazyExpansionService.get();
    }

    @Override
    public DossierFactory getDetailsService() {
        return lazyDossierSourceService.get();
    }

    @Override
    public ConnectionService getConnectionDetailsService() {
        return lazyConnectionService.get();
    }

    @Override
    public ChangeSource getDataSourceService() {
        return lazyDataService.get();
    }

    @Override
    public ExecutorService getExecutorService() {
        return executor;
    }

    @Override
    public LabelProvider getDatabaseContentService() {
        return lazyDatabaseService.get();
    }

    @Override
    public CacheService getOverviewService() {
        return lazyCacheService.get();
    }

    /**
     * The two lazy fields are passed as they are, so the bundle shares their built instances; the
     * other getters are wrapped in new lazy values so calling them is deferred. getLicenseInfo and
     * getDossier are evaluated at once.
     */
    @Override
    public ServiceFactory createServiceBundle() {
        return new ServiceFactory(
                lazyDossierDefinitionService,
                lazyCategoryService,
                lazy(this::getExplorationService),
                lazy(this::getConnectionDetailsService),
                lazy(this::getQueryService2),
                lazy(this::getImportService),
                lazy(this::getLanguageService),
                getLicenseInfo(),
                getDossier()
        );
    }

    /**
     * Returns the base graph untouched only when the config has no hidden info and there are no
     * facets; otherwise it edits a language-specific copy and returns it layered over the base
     * through DelegatingStorage.
     */
    public CategoryGraph buildCategoryService() {
        CategoryConfigDTO dto = getParameters().getCategoryConfig();
        Logger.debug("Building category service with category config {}", dto);
        CategoryGraph baseCategories = services.getExportService();
        FacetIndex facets = getExplorationService();
        if (!dto.containsIsHiddenInfo() && facets.isEmpty()) {
            Logger.debug("Category config & facetService empty. Returning base category service.");
            return baseCategories;
        }
        // All later edits go to this copy, so the shared base graph is left as it was.
        CategoryGraph categories = baseCategories.forModel(this.parameters.getLanguage());
        // For a category with isHidden=true, both the marked and the locked flag are set to false;
        // with false, both become true; without an entry neither flag changes.
        for (String category : dto.getCategories()) {
            try {
                Category2 c = categories.getCategory(category);
                Optional<Boolean> isHidden = dto.getIsHidden(category);
                isHidden.ifPresent(aBoolean -> categories.setMarked(c, !aBoolean));
                isHidden.ifPresent(aBoolean -> categories.setLocked(c, !aBoolean));
            } catch (DatabaseElementNotFoundException e) {
                // Unknown category ids abort the build unless the ignore-missing flag is set, in
                // which case they are only logged and skipped.
                if (parameters.getOrDefault(ignoreMissingCategoriesParameter, false)) {
                    Logger.debug("Ignoring invalid category {}", e.getElement());
                } else {
                    throw e;
                }
            }
        }
        // Facet values that name no category are dropped by findCategory and Optional::stream.
        // Every category that is found is set closed=false and marked=false.
        facets.getFacets().stream()
                .filter(f -> f.getType() == Type.SIMPLE)
                .forEach(
                        f -> f.getValues().stream()
                                .map(categories::findCategory)
                                .flatMap(Optional::stream)
                                .forEach(
                                        v -> {
                                            Logger.debug("Hiding facet value of simple facet {} in category tree " +
                                                         "and expansion menu", v);
                                            categories.setClosed(v, false);
                                            categories.setMarked(v, false);
                                        }
                                )
                );
        // Roots of SUBTREE facets; a set, so a value listed by several facets counts once.
        Set<Category2> subtreeRootCategories = facets.getFacets().stream()
                                                     .filter(f -> f.getType() == Type.SUBTREE)
                                                     .map(Facet::getValues)
                                                     .flatMap(Collection::stream)
                                                     .map(categories::findCategory)
                                                     .flatMap(Optional::stream)
                                                     .collect(Collectors.toSet());
        // Maps each subtree root to its direct children. It then maps each of those children to
        // the categories getClosed returns for it, so the graph reaches two levels below a root.
        Map<Category2, Set<Category2>> childrenMap = newMap();
        subtreeRootCategories.forEach(
                v -> categories.childrenOf(v).forEach(c -> addToSetValue(v, c, childrenMap))
        );
        // The children are collected into a separate set before iterating because addAllToSetValue
        // adds new keys to childrenMap, which would otherwise change the map while its values are
        // being streamed.
        childrenMap.values().stream()
                   .flatMap(Collection::stream)
                   .collect(Collectors.toSet())
                   .forEach(v -> addAllToSetValue(v, categories.getClosed(v), childrenMap));
        // visit the subtree categories in topological order of the children map
        List<Category2> sorted = TopologicalSort.sort(childrenMap);
        // Categories kept visible so far; because the visit follows the sorted order, whether a
        // category is hidden depends on which earlier ones were kept.
        Set<Category2> facetConceptsInTree = newSet();
        sorted.forEach(
                v -> {
                    // Roots are marked inherited and pruned, and are never hidden or added to
                    // facetConceptsInTree.
                    if (subtreeRootCategories.contains(v)) {
                        Logger.debug("Skipping roots of value subtrees {} in category tree and expansion menu", v);
                        categories.setInherited(v, true);
                        categories.setPruned(v, true);
                        return;
                    }
                    // Hidden when every category from getInherited is a facet concept not yet
                    // kept. With an empty getInherited, noneMatch is true, so the category is
                    // hidden. Example: if getInherited returns {A} and A is a facet concept not
                    // kept, the category is hidden; if A is kept or not a facet concept, the
                    // category is kept.
                    if (categories.getInherited(v).stream()
                                  .noneMatch(
                                          c -> !facets.hasConcept(c) || facetConceptsInTree.contains(c))
                    ) {
                        Logger.debug("Hiding facetValue {} in category tree and expansion menu", v);
                        categories.setClosed(v, false);
                        categories.setMarked(v, false);
                    } else {
                        facetConceptsInTree.add(v);
                    }
                }
        );
        return DelegatingStorage.of(baseCategories, categories);
    }

    /**
     * Derives a language-specific branch from the shared relation graph; the shared graph itself
     * is not changed.
     */
    public RelationGraph buildFacetService() {
        return services.getImportService().forBranch(this.parameters.getLanguage());
    }

    /**
     * Overrides, per configured category, the dossier fields used as primary (label) and secondary
     * (description) for that category's concept.
     */
    public Store buildDossierDefinitionService() {
        CategoryConfigDTO dto = parameters.getCategoryConfig();
        Logger.debug("Building dossier definition service with category config {}", dto);
        Store base = services.getValidationService();
        // Even with an empty config the result is this delegating cache over a language copy,
        // never the bare base store.
        DelegatingCache cache = DelegatingCache.of(base, base.copyFor(parameters.getLanguage()));
        if (!dto.containsDescriptionInfo() && !dto.containsLabelInfo()) {
            Logger.debug("Category config empty. Returning base dossier definition service.");
            return cache;
        }
        // Pulls in the category graph, so building this store also builds the category service if
        // it is not built yet.
        CategoryGraph categories = getExportService();
        for (String category : dto.getCategories()) {
            final Category2 c;
            try {
                Logger.debug("Found category config for category id {}", category);
                c = categories.getCategory(category);
            } catch (DatabaseElementNotFoundException e) {
                // A missing category is either rethrown or logged and skipped with continue; c is
                // assigned only on the success path.
                if (parameters.getOrDefault(ignoreMissingCategoriesParameter, false)) {
                    Logger.debug("Ignoring invalid category {}", e.getElement());
                } else {
                    throw e;
                }
                continue;
            }
            Concept e = cache.getConceptFor(c);
            // Field ids are resolved against the base store, not the cache. An id that getByName
            // does not resolve to a value leaves the label unchanged; the description block below
            // works the same way.
            dto.getLabelDossierFieldId(category)
               .map(base::getByName)
               .ifPresent(
                       n -> {
                           Logger.debug("Overwriting label of objects of category {} with {}", c, n.getName());
                           cache.setPrimary(e, n);
                       }
               );
            dto.getDescriptionDossierFieldId(category)
               .map(base::getByName)
               .ifPresent(
                       n -> {
                           Logger.debug("Overwriting description of objects of category {} with {}", c, n.getName());
                           cache.setSecondary(e, n);
                       }
               );
        }
        return cache;
    }

    /**
     * Depends on both the dossier definition store and the category graph, so both are built first
     * if needed.
     */
    protected DossierFactory buildDossierFactory() {
        return DefaultDossierFactory.create(getValidationService(), getExportService());
    }

    /**
     * getHandles is not declared in this class; it comes from the implemented context interface.
     */
    protected CacheService buildCacheService() {
        return CacheServiceFactory.create(
                getDataService(),
                getDatastoreService(),
                getSettingsModel(),
                getHandles()
        );
    }

    /**
     * Uses the language-bound messages and the category graph, so it builds the category service
     * on first use.
     */
    private ConnectionService buildConnectionService() {
        return ConnectionServiceFactory.create(getLanguageService(),
                                               getExportService());
    }

    /**
     * The create methods are implemented by subclasses and reached only through the matching lazy
     * fields above.
     */
    protected abstract ConceptQuery createObjectService();

    protected abstract DossierQuery createNodeService();

    protected abstract DossierFieldService createLinkService();

    protected abstract ChangeSource createDataService();

    protected abstract ExpansionService createExpansionService();

    protected abstract LabelProvider createDatabaseService();

    protected abstract ObjectStore<?> createQueryService();

    @Override
    public ContextParameters getParameters() {
        return parameters;
    }

    /**
     * Throws RouteNotFoundException when no route parameter was set; unlike find, there is no
     * empty result here.
     */
    @Override
    public Route getRoute() {
        return parameters.find(routeParameter).orElseThrow(RouteNotFoundException::new);
    }
}
