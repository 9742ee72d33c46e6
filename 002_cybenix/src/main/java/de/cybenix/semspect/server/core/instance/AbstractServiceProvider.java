/*
 * Hands out the services of one provider instance, either passing shared ones straight through
 * from the ActionContext or building variants tuned by the ParameterStore's language, category
 * config and flags. Each built service sits in a Lazy field whose builder is a method reference,
 * and its getter reaches it through get(). The builders call each other's getters, so the facet
 * registry feeds the category service, which in turn feeds dossier definitions, search and
 * bookmarks. Subclasses supply the remaining services through the abstract create methods.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.SemspectPaths;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.exception.FacetConfigException;
import de.cybenix.semspect.server.core.exception.InvalidCategoryException;
import de.cybenix.semspect.server.core.mapper.CoreServices;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.FacetName;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.model.SessionIdentity;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.FacetType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierCategoryDefinition;
import de.cybenix.semspect.server.core.serialization.JsonConverter;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.service.access.AccessService;
import de.cybenix.semspect.server.core.service.access.AccessServiceFactory;
import de.cybenix.semspect.server.core.service.bookmark.BookmarkService;
import de.cybenix.semspect.server.core.service.bookmark.BookmarkServiceFactory;
import de.cybenix.semspect.server.core.service.configuration.FacetRepository;
import de.cybenix.semspect.server.core.service.edit.EditService;
import de.cybenix.semspect.server.core.service.export.ExportService;
import de.cybenix.semspect.server.core.facet.FacetRegistry;
import de.cybenix.semspect.server.core.facet.FacetRegistryImpl;
import de.cybenix.semspect.server.core.service.filter.FilterService;
import de.cybenix.semspect.server.core.service.frontend.FrontendService;
import de.cybenix.semspect.server.core.service.info.InfoRepository;
import de.cybenix.semspect.server.core.service.info.InfoService;
import de.cybenix.semspect.server.core.license.LicenseService;
import de.cybenix.semspect.server.core.license.LicenseServiceImpl;
import de.cybenix.semspect.server.core.service.message.MessageSource;
import de.cybenix.semspect.server.core.service.message.ObjectFactory;
import de.cybenix.semspect.server.core.service.object.ObjectService;
import de.cybenix.semspect.server.core.query.EntryQuery;
import de.cybenix.semspect.server.core.service.schema.category.CategoryService;
import de.cybenix.semspect.server.core.service.schema.category.CategoryServiceFactory;
import de.cybenix.semspect.server.core.service.schema.detail.CategoryDetailService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionServiceFactory;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierFieldService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierRepository;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierService;
import de.cybenix.semspect.server.core.service.schema.tree.CategoryTreeService;
import de.cybenix.semspect.server.core.service.search.SearchService;
import de.cybenix.semspect.server.core.service.search.SearchServiceFactory;
import de.cybenix.semspect.server.core.service.statistics.StatisticsService;
import de.cybenix.semspect.server.core.service.store.DtoStore;
import de.cybenix.utils.common.CollectionUtils;
import de.cybenix.utils.common.lazy.Lazies;
import de.cybenix.utils.common.lazy.Lazy;
import de.cybenix.utils.graph.TopologicalSort;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public abstract class AbstractServiceProvider implements ServiceProvider
{
    /**
     * Kept for subclasses; this class itself only stores it.
     */
    protected final ServiceTransaction registry;
    /**
     * Source of the shared services: the plain getters pass straight through to it, while the Lazy
     * builders start from its base services and adjust copies.
     */
    private final ActionContext services;
    /**
     * Returned by getExecutor and also visible to subclasses.
     */
    protected final ExecutorService executor;
    /**
     * Each Lazy below wraps a builder method reference and is read through its getter;
     * createServiceBundle passes three of these holders on as they are.
     */
    private final Lazy<CategoryService> categoryServiceLazy = Lazies.of( this::buildCategoryService );
    private final Lazy< FacetRegistry > facetServiceLazy = Lazies.of( this::buildFacetService );
    private final Lazy< CategoryTreeService > categoryTreeServiceLazy = Lazies.of( this::buildCategoryTreeService );
    private final Lazy<LicenseService> licenseServiceLazy = Lazies.of( this::buildLicenseService );
    private final Lazy<EntryQuery> jobServiceLazy = Lazies.of( this::createJobService );
    private final Lazy<CategoryDetailService> categoryDetailServiceLazy = Lazies.of( this::createCategoryDetailService );
    private final Lazy<DossierService> dossierServiceLazy = Lazies.of( this::createDossierService );
    private final Lazy<DossierFieldService> dossierFieldServiceLazy = Lazies.of( this::createDossierFieldService );
    private final Lazy<DossierDefinitionService> dossierDefinitionServiceLazy = Lazies.of( this::buildDossierDefinitionService );
    private final Lazy<SearchService> searchServiceLazy = Lazies.of( this::buildSearchService );
    private final Lazy< FilterService< ? > > filterServiceLazy = Lazies.of( this::createFilterService );
    private final Lazy<ObjectService> objectServiceLazy = Lazies.of( this::createObjectService );
    private final Lazy<InfoService> infoServiceLazy = Lazies.of( this::createInfoService );
    private final Lazy< AccessService > accessServiceLazy = Lazies.of( this::buildAccessService );
    private final Lazy< BookmarkService > bookmarkServiceLazy= Lazies.of( this::buildBookmarkService );
    /**
     * Read by the builders for language, category config and the ignore flags.
     */
    private final ParameterStore parameters;

    protected AbstractServiceProvider(
            ServiceTransaction registry,
            ActionContext services,
            ParameterStore parameters,
            ExecutorService executor )
    {
        this.registry = registry;
        // The flag has no default, so an absent entry reads as false; when it is true, label and
        // description properties are stripped from the category config before any builder reads
        // it.
        if ( parameters.getOrDefault( ParameterStore.ignoreCategoryConfigsPropertiesKey, false ) ) {
            Logger.debug( "Ignoring category configs properties config" );
            parameters.getCategoryConfig().removeLabelAndDescriptionProperties();
        }
        this.services = services;
        this.parameters = parameters;
        this.executor = executor;
    }


    @Override
    public ObjectConverter getUserStore()
    {
        return services.getUserStore();
    }


    @Override
    public JsonConverter getQueryProvider()
    {
        return services.getQueryProvider();
    }


    @Override
    public FacetRepository getFacetRepository()
    {
        return services.getFacetRepository();
    }


    @Override
    public DtoStore< MapDTO< ListDTO< CustomCategoryDefinitionDTO > > > getCustomCategoryStore()
    {
        return services.getCustomCategoryStore();
    }


    @Override
    public DtoStore< MapDTO< ListDTO< SavedExplorationDTO > > > getExplorationStore()
    {
        return services.getExplorationStore();
    }


    @Override
    public ScopedId getModelRepository()
    {
        return services.getModelRepository();
    }


    @Override
    public PrefixId getWorkspace()
    {
        return services.getWorkspace();
    }


    @Override
    public Optional< SessionIdentity > getSessionId()
    {
        // Empty when no session id was put into the parameters, since sessionIdKey has no default.
        return parameters.find( ParameterStore.sessionIdKey );
    }


    @Override
    public FrontendService getFrontendService()
    {
        return services.getFrontendService();
    }


    @Override
    public StatisticsService getStatisticsService()
    {
        return services.getStatisticsService();
    }


    @Override
    public CategoryService getCategoryService()
    {
        // Resolved through the Lazy holder; its builder, buildCategoryService, itself calls
        // getFacetService.
        return categoryServiceLazy.get();
    }


    @Override
    public FacetRegistry getFacetService()
    {
        return facetServiceLazy.get();
    }


    @Override
    public CategoryTreeService getCategoryTreeService()
    {
        return categoryTreeServiceLazy.get();
    }


    @Override
    public ObjectFactory getObjectFactory()
    {
        return services.getObjectFactory();
    }


    @Override
    public MessageSource getObjectSource()
    {
        // Asks the factory for a message source in the parameters' language on every call, unlike
        // the built services, which sit in Lazy holders.
        return getObjectFactory().createMessageSource( parameters.getLanguage() );
    }


    @Override
    public DossierDefinitionService getDossierDefinitionService()
    {
        return dossierDefinitionServiceLazy.get();
    }


    @Override
    public DossierRepository getDossierRepository()
    {
        return services.getDossierRepository();
    }


    @Override
    public DossierPresenter getDossierPresenter()
    {
        return services.getDossierPresenter();
    }


    @Override
    public ExportService getExportService()
    {
        return services.getExportService();
    }


    @Override
    public EditService getEditService()
    {
        return services.getEditService();
    }


    @Override
    public BookmarkService getBookmarkService()
    {
        return bookmarkServiceLazy.get();
    }


    @Override
    public InfoRepository getInfoRepository()
    {
        return services.getInfoRepository();
    }


    @Override
    public LicenseService getLicenseService()
    {
        return licenseServiceLazy.get();
    }


    @Override
    public FilterService< ? > getFilterService()
    {
        return filterServiceLazy.get();
    }


    @Override
    public CategoryDetailService getCategoryDetailService()
    {
        return categoryDetailServiceLazy.get();
    }


    @Override
    public DossierService getDossierService()
    {
        return dossierServiceLazy.get();
    }


    @Override
    public DossierFieldService getDossierFieldService()
    {
        return dossierFieldServiceLazy.get();
    }


    @Override
    public EntryQuery getJobService()
    {
        return jobServiceLazy.get();
    }


    @Override
    public SearchService getSearchService()
    {
        return searchServiceLazy.get();
    }


    @Override
    public ObjectService getObjectService()
    {
        return objectServiceLazy.get();
    }


    @Override
    public InfoService getInfoService()
    {
        return infoServiceLazy.get();
    }


    @Override
    public ExecutorService getExecutor()
    {
        return executor;
    }


    @Override
    public AccessService getAccessService()
    {
        return accessServiceLazy.get();
    }


    @Override
    public CoreServices createServiceBundle()
    {
        // The dossier definition, category and facet holders are passed as they are, so the bundle
        // shares them with this provider; the others are wrapped in new Lazies that call this
        // provider's getters.
        return new CoreServices( dossierDefinitionServiceLazy,
                categoryServiceLazy,
                facetServiceLazy,
                Lazies.of(this::getBookmarkService),
                Lazies.of(this::getDossierRepository),
                Lazies.of( this::getCategoryTreeService ),
                Lazies.of( this::getObjectSource ),
                getServiceContext(),
                getServiceSettings()
        );
    }


    /**
     * Builds a localized copy of the base category service, adjusts its visibility from the
     * category config and the facet registry, then combines it with the base. The steps run in
     * order: explicit hidden flags, then SIMPLE facet values, then SUBTREE facets, so a later
     * facet rule can hide a category that a config entry had shown.
     */
    public CategoryService buildCategoryService()
    {
        CategoryConfigDTO dto = getParameters().getCategoryConfig();

        Logger.debug( "Building category service with category config {}", dto );

        CategoryService baseService = services.getCategoryService();
        FacetRegistry facetRegistry = getFacetService();

        // With no hidden flags and no facets nothing would change, so the base service is returned
        // without making a copy.
        if(!dto.containsIsHiddenInfo() && facetRegistry.isEmpty()) {
            Logger.debug( "Category config & facetService empty. Returning base category service." );
            return baseService;
        }

        // All changes below go to this localized copy; baseService itself is left untouched until
        // both are combined at the end.
        CategoryService categoryService = baseService.createLocalizedCopy( parameters.getLanguage() );

        for ( String categoryId : dto.getCategories() ) {
            try {
                Category category = categoryService.getCategory( categoryId );
                // A category with no hidden entry keeps its current visibility; hidden=true sets
                // both the tree and the expansion-menu flags to false.
                Optional< Boolean > isHidden = dto.getIsHidden( categoryId );
                isHidden.ifPresent( hidden -> categoryService.setShownInCategoryTree( category, ! hidden ) );
                isHidden.ifPresent( hidden -> categoryService.setShownInExpansionMenu( category, ! hidden ) );
            }
            catch ( InvalidCategoryException e ) {
                if ( parameters.getOrDefault( ParameterStore.ignoreMissingCategoriesKey, false ) ) {
                    Logger.debug( "Ignoring invalid category {}", e.getCategoryId() );
                }
                else throw e;
            }
        }

        // Every value of a SIMPLE facet is resolved to its Category, hidden from the tree and made
        // unselectable in the expansion menu.
        facetRegistry.getFacets()
                .stream()
                .filter( it -> it.getType() == FacetType.SIMPLE )
                .forEach( it -> it.getValues()
                        .stream()
                        .map( categoryService::resolveCategory )
                        .forEach( facetValue -> {
                            Logger.debug( "Hiding facet value of simple facet {} in category tree and expansion menu",
                                    facetValue );
                            categoryService.setSelectableInExpansionMenu( facetValue, false );
                            categoryService.setShownInCategoryTree( facetValue, false );
                        } ) );

        // Roots of all SUBTREE facets, collected into a set; their descendants are handled below.
        Set< Category > subtreeRoots = facetRegistry.getFacets()
                .stream()
                .filter( it -> it.getType() == FacetType.SUBTREE )
                .map( Facet::getValues )
                .flatMap( Collection::stream )
                .map( categoryService::resolveCategory )
                .collect( Collectors.toSet() );

        // Builds the graph for the sort: each root maps to all its descendants, then every such
        // descendant also gets its direct subcategories, so nested descendants link to their own
        // children.
        Map< Category, List< Category > > childrenByCategory = CollectionUtils.newHashMap();
        subtreeRoots.forEach( root -> categoryService.getDescendants( root ).forEach( child -> CollectionUtils.addToMultimap( root,
                child,
                childrenByCategory ) ) );
        childrenByCategory.values().stream().flatMap( Collection::stream ).collect( Collectors.toSet() ).forEach( (
                category ) -> CollectionUtils.addToMultimap( category, categoryService.getDirectSubcategories( category ), childrenByCategory ) );

        // The walk below counts a subcategory as visible only if it was added to visibleValues
        // earlier, so its result depends on the order this sort yields.
        var sortedCategories = TopologicalSort.sortTopologically( childrenByCategory );
        Set< Category > visibleValues = CollectionUtils.newHashSet();

        sortedCategories.forEach( ( category ) -> {
            // SUBTREE roots are not hidden but marked skipped in both the tree and the expansion
            // menu.
            if ( subtreeRoots.contains( category ) ) {
                Logger.debug( "Skipping roots of value subtrees {} in category tree and expansion menu", category );
                categoryService.setSkippedInCategoryTree( category, true );
                categoryService.setSkippedInExpansionMenu( category, true );
            }
            else {
                // A category stays visible if at least one subcategory is either not a registered
                // facet value or already visible. Example: a descendant with no subcategories
                // gives an empty stream, so noneMatch is true and it is hidden. A parent whose
                // subcategories are all hidden facet values is hidden as well.
                var hasNoVisibleSimpleFacet = categoryService.getSubcategories( category )
                        .stream()
                        .noneMatch( it -> ! facetRegistry.isRegistered( it ) || visibleValues.contains( it ) );
                if ( hasNoVisibleSimpleFacet ) {
                    Logger.debug( "Hiding facetValue {} in category tree and expansion menu", category );
                    categoryService.setSelectableInExpansionMenu( category, false );
                    categoryService.setShownInCategoryTree( category, false );
                }
                else {
                    visibleValues.add( category );
                }
            }
        } );

        // The untouched base and the adjusted copy are both handed to the factory to form the
        // service that getCategoryService returns.
        return CategoryServiceFactory.combine( baseService, categoryService );
    }


    /**
     * Loads the facets for the workspace id, checks that every configured value names an existing
     * category, and then links each facet name to its categories. It uses the base category
     * service from services rather than getCategoryService, because buildCategoryService itself
     * calls getFacetService.
     */
    public FacetRegistry buildFacetService()
    {
        List< Facet > facets = getFacetRepository().getFacets( getWorkspace().getId() );
        FacetRegistry facetRegistry = FacetRegistryImpl.of( facets );

        // With no facets, the empty registry is returned without touching the category service.
        if ( facets.isEmpty() ) {
            Logger.debug( "No facets configured." );
            return facetRegistry;
        }
        else {
            CategoryService categoryService = services.getCategoryService();

            // Collects the configured values that the base category service cannot find; being a
            // set, each missing value appears only once.
            Set< String > nonExistentFacetValues = facets.stream()
                    .flatMap( it -> Stream.concat( it.getValues().stream(), it.getValues().stream() ) )
                    .filter( value -> categoryService.findCategory( value ).isEmpty() )
                    .collect( Collectors.toSet() );

            // The message lists the missing values sorted and comma separated (missing z and a
            // give "a, z") and names the facets config path.
            if ( ! nonExistentFacetValues.isEmpty() ) {
                throw new FacetConfigException( "Configured facet values not found. Fix your facet configuration in " +
                        SemspectPaths.facetsPath +
                        "\nFaulty facet value(s): " +
                        nonExistentFacetValues.stream().sorted().collect( Collectors.joining( ", " ) ) );
            }

            // Linking runs only after validation has passed, so resolveCategory sees ids already
            // known to exist.
            facets.forEach( facet -> {
                Logger.debug( "Configuring facet {}", facet );
                FacetName facetName = FacetFactory.createFacetName( facet.getName() );
                switch ( facet.getType() ) {
                    case SIMPLE -> facet.getValues()
                            .stream()
                            .map( categoryService::resolveCategory )
                            .forEach( value -> facetRegistry.link( facetName, value ) );

                    // A SUBTREE facet links its root through peek and then every descendant, so
                    // the whole subtree counts as registered in the visibility walk of
                    // buildCategoryService.
                    case SUBTREE -> facet.getValues()
                            .stream()
                            .map( categoryService::resolveCategory )
                            .peek( value -> facetRegistry.link( facetName, value ) )
                            .map( categoryService::getDescendants )
                            .flatMap( Collection::stream )
                            .forEach( value -> facetRegistry.link( facetName, value ) );

                    // Any type other than SIMPLE or SUBTREE aborts the build with a
                    // ConfigurationException.
                    default -> throw new ConfigurationException( facet.getType() );
                }
            } );
            return facetRegistry;
        }
    }


    public CategoryTreeService buildCategoryTreeService()
    {
        // Localizes the shared tree service to the parameters' language.
        return services.getCategoryTreeService().forLanguage( parameters.getLanguage() );
    }


    LicenseService buildLicenseService()
    {
        // licenseKey has no default, so a missing license makes get throw ParameterException
        // before the license service is created.
        return LicenseServiceImpl.create( parameters.< String >get( ParameterStore.licenseKey ),
                getObjectSource(),
                services.getFrontendService() );
    }


    /**
     * Wraps the base dossier definition service and its localized definitions in a factory, then
     * overrides the label and description fields for each configured category. The factory is
     * returned in both branches, so callers get the localized wrapper even when the config is
     * empty.
     */
    public DossierDefinitionService buildDossierDefinitionService()
    {
        CategoryConfigDTO dto = parameters.getCategoryConfig();
        Logger.debug( "Building dossier definition service with category config {}", dto );

        DossierDefinitionService baseService = services.getDossierDefinitionService();
        DossierDefinitionServiceFactory factory = DossierDefinitionServiceFactory.create(
                baseService,
                baseService.getLocalizedDefinitions( parameters.getLanguage() ) );

        // Only label or description info needs work here; hidden flags are applied in
        // buildCategoryService.
        if ( dto.containsDescriptionInfo() || dto.containsLabelInfo() ) {
            // This goes through the Lazy holder, so resolving ids here can trigger
            // buildCategoryService and, through it, buildFacetService.
            CategoryService categoryService = getCategoryService();

            for ( String categoryId : dto.getCategories() ) {
                Category category;
                try {
                    Logger.debug( "Found category config for category id {}", categoryId );
                    category = categoryService.getCategory( categoryId );
                }
                catch ( InvalidCategoryException e ) {
                    // Same missing-category rule as in buildCategoryService, but the entry is
                    // skipped with continue, since the steps below need the category.
                    if ( parameters.getOrDefault( ParameterStore.ignoreMissingCategoriesKey, false ) ) {
                        Logger.debug( "Ignoring invalid category {}", e.getCategoryId() );
                        continue;
                    }
                    else throw e;
                }

                DossierCategoryDefinition definition = factory.getCategoryDefinition( category );

                // The configured field id is looked up on the base service; if a category has no
                // label or description id, that field stays unchanged.
                dto.getLabelDossierFieldId( categoryId ).map( baseService::getField ).ifPresent( field -> {
                    Logger.debug( "Overwriting label of objects of category {} with {}",
                            category, field.getName() );
                    factory.setLabelField( definition, field );
                } );
                dto.getDescriptionDossierFieldId( categoryId ).map( baseService::getField ).ifPresent( field -> {
                    Logger.debug( "Overwriting description of objects of category {} with {}",
                            category, field.getName() );
                    factory.setDescriptionField( definition, field );
                } );
            }
        }
        else {
            Logger.debug( "Category config empty. Returning base dossier definition service." );
        }
        return factory;
    }


    protected SearchService buildSearchService()
    {
        // Built from the getters, so it sees the adjusted dossier definitions and category service
        // rather than the base ones held in services.
        return SearchServiceFactory.create( getDossierDefinitionService(), getCategoryService() );
    }


    protected AccessService buildAccessService()
    {
        // Pulls the license service through its getter, so building access also builds the license
        // service and so needs the license parameter.
        return AccessServiceFactory.create(
                getFacetRepository(),
                getLicenseService(),
                getModelRepository(),
                getAccessContext() );
    }

    private BookmarkService buildBookmarkService(){
        return BookmarkServiceFactory.create( getObjectSource(), getCategoryService() );
    }


    /**
     * Subclasses supply these; each one is bound to a Lazy field above and reached only through
     * its getter.
     */
    protected abstract CategoryDetailService createCategoryDetailService();


    protected abstract DossierService createDossierService();


    protected abstract DossierFieldService createDossierFieldService();


    protected abstract InfoService createInfoService();


    protected abstract EntryQuery createJobService();


    protected abstract ObjectService createObjectService();


    protected abstract FilterService< ? > createFilterService();


    @Override
    public ParameterStore getParameters()
    {
        return parameters;
    }


    @Override
    public Route getRoute()
    {
        // routeNameKey has no default, so a provider without a route parameter throws
        // ConfigurationException here.
        return parameters.find( ParameterStore.routeNameKey ).orElseThrow( ConfigurationException::new );
    }
}
