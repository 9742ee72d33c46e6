package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.versioning.RevisionStore;

/**
 * A per-instance context. The shared settings, stores and messages come from the delegate
 * BaseContext. The data source and the per-instance services are held here.
 */
public class ServiceContext implements OperationContext2
{
    private final BaseContext delegate;
    private final RootScope dataSource;
    private final CategoryLabeler operationCache;
    private final RelationGraph transactionCache;
    private final DefinitionStore lockStore;
    private final DossierViewService sessionStore;
    private final DossierPropertyStore eventStore;
    private final SavedExplorationStore queryStore;
    private final FolderService folderService;
    private final CustomCategoryStore explorationCache;
    private final FacetIndex categoryService;
    private final ServerSettings changeTracker;
    private final ModelAccess<?> providerCache;
    private final InfoDTO.StoreDTO.DetectDataChanges detectDataChanges;

    /**
     * The factory takes providerCache before categoryService, and the constructor takes them in
     * the reverse order. The call below passes them in constructor order, so both orders must be
     * kept in step when parameters change.
     */
    public static ServiceContext create(BaseContext delegate, RootScope dataSource, CategoryLabeler operationCache, RelationGraph transactionCache, DefinitionStore lockStore, DossierViewService sessionStore, DossierPropertyStore eventStore, SavedExplorationStore queryStore, FolderService folderService, CustomCategoryStore explorationCache, ModelAccess<?> providerCache, FacetIndex categoryService, ServerSettings changeTracker, InfoDTO.StoreDTO.DetectDataChanges detectDataChanges)
    {
        return new ServiceContext(delegate, dataSource, operationCache, transactionCache, lockStore, sessionStore, eventStore, queryStore, folderService, explorationCache, categoryService, providerCache, changeTracker, detectDataChanges);
    }

    protected ServiceContext(BaseContext delegate, RootScope dataSource, CategoryLabeler operationCache, RelationGraph transactionCache, DefinitionStore lockStore, DossierViewService sessionStore, DossierPropertyStore eventStore, SavedExplorationStore queryStore, FolderService folderService, CustomCategoryStore explorationCache, FacetIndex categoryService, ModelAccess<?> providerCache, ServerSettings changeTracker, InfoDTO.StoreDTO.DetectDataChanges detectDataChanges)
    {
        this.delegate = delegate;
        this.dataSource = dataSource;
        this.operationCache = operationCache;
        this.transactionCache = transactionCache;
        this.lockStore = lockStore;
        this.sessionStore = sessionStore;
        this.eventStore = eventStore;
        this.queryStore = queryStore;
        this.folderService = folderService;
        this.explorationCache = explorationCache;
        this.categoryService = categoryService;
        this.providerCache = providerCache;
        this.changeTracker = changeTracker;
        this.detectDataChanges = detectDataChanges;
    }

    @Override
    public ScopeIdentifier getScopeIdentifier() {return delegate.getScopeIdentifier();}

    @Override
    public BaseConverter getConverter() {return delegate.getConverter();}

    @Override
    public LocalizedMessages getMessages() {return delegate.getMessages();}

    @Override
    public ObjectConverter getObjectConverter() {return delegate.getObjectConverter();}

    @Override
    public ConfigurationLookup getConfigurationLookup() {return delegate.getConfigurationLookup();}

    @Override
    public ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCategories() {return delegate.getCategories();}

    @Override
    public ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> getExplorations() {return delegate.getExplorations();}

    @Override
    public ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolders() {return delegate.getFolders();}

    /**
     * Returns this instance's own data source, not the delegate's.
     */
    @Override
    public RootScope getDataSourceInfo() {return dataSource;}

    @Override
    public LicenseConfig getTemplates() {return delegate.getTemplates();}

    @Override
    public LicenseAllowances getQueries() {return delegate.getQueries();}

    @Override
    public SessionManager getResultCache() {return delegate.getResultCache();}

    @Override
    public BackendType getBackendType() {return delegate.getBackendType();}

    @Override
    public CategoryLabeler getOperationCache() {return operationCache;}

    @Override
    public RelationGraph getTransactionCache() {return transactionCache;}

    @Override
    public DefinitionStore getLockStore() {return lockStore;}

    @Override
    public DossierViewService getSessionStore() {return sessionStore;}

    @Override
    public DossierPropertyStore getEventStore() {return eventStore;}

    @Override
    public SavedExplorationStore getQueryStore() {return queryStore;}

    @Override
    public FolderService getFolderService() {return folderService;}

    @Override
    public CustomCategoryStore getExplorationCache() {return explorationCache;}

    @Override
    public ModelAccess<?> getProviderCache() {return providerCache;}

    /**
     * Derived from the delegate's revision store and this instance's data source on every call,
     * never cached.
     */
    @Override
    public RevisionSlot getCategoryInfo() {return getRevisionStore().slotFor(getDataSourceInfo());}

    @Override
    public RevisionStore getRevisionStore() {return delegate.getRevisionStore();}

    @Override
    public KeyMapper getKeyMapper() {return delegate.getKeyMapper();}

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {return detectDataChanges;}

    @Override
    public FacetIndex getCategoryService() {return categoryService;}

    @Override
    public ServerSettings getChangeTracker() {return changeTracker;}
}
