/*
 * Per-user operation context that combines a shared BaseContext with services built for one root
 * scope. Scope id, converters, messages, configuration lookup, the category, exploration and
 * folder value stores, license data, session manager, backend type, revision store and key mapper
 * are read from the delegate on every call. Root scope, category labeler, relation graph, dossier
 * stores, saved explorations, folders, custom categories, model access, facet index, server
 * settings and data-change detection are held in fields. The revision slot alone is derived: each
 * call combines the delegate's revision store with this root scope.
 */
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

public class ServiceContext implements OperationContext2
{
    /**
     * Shared context for the database; ServiceInitializer reuses one base context per database, so
     * anything read through the delegate is the same for every service context built on it.
     */
    private final BaseContext delegate;
    /**
     * The user scope this context serves; getRevisionSlot also uses it to pick the slot in the
     * shared revision store.
     */
    private final RootScope rootScope;
    private final CategoryLabeler categoryLabeler;
    private final RelationGraph relationGraph;
    private final DefinitionStore definitionStore;
    private final DossierViewService dossierViewService;
    private final DossierPropertyStore dossierPropertyStore;
    private final SavedExplorationStore savedExplorationStore;
    private final FolderService folderService;
    private final CustomCategoryStore customCategoryStore;
    private final FacetIndex facetIndex;
    private final ServerSettings serverSettings;
    /**
     * Wildcard type: callers get a ModelAccess without knowing its type argument.
     */
    private final ModelAccess<?> modelAccess;
    /**
     * Kept as given to the factory, not taken from the delegate, so two users on the same base
     * context can hold different values.
     */
    private final InfoDTO.StoreDTO.DetectDataChanges detectDataChanges;

    /**
     * The factory takes modelAccess before facetIndex, and the constructor takes them in
     * the reverse order. The call below passes them in constructor order, so both orders must be
     * kept in step when parameters change.
     */
    public static ServiceContext create(BaseContext delegate, RootScope rootScope, CategoryLabeler categoryLabeler, RelationGraph relationGraph, DefinitionStore definitionStore, DossierViewService dossierViewService, DossierPropertyStore dossierPropertyStore, SavedExplorationStore savedExplorationStore, FolderService folderService, CustomCategoryStore customCategoryStore, ModelAccess<?> modelAccess, FacetIndex facetIndex, ServerSettings serverSettings, InfoDTO.StoreDTO.DetectDataChanges detectDataChanges)
    {
        return new ServiceContext(delegate, rootScope, categoryLabeler, relationGraph, definitionStore, dossierViewService, dossierPropertyStore, savedExplorationStore, folderService, customCategoryStore, facetIndex, modelAccess, serverSettings, detectDataChanges);
    }

    /**
     * Protected, so subclasses can add services while keeping these fields; each argument is
     * stored as given, with no null checks. Note that facetIndex comes before modelAccess here.
     */
    protected ServiceContext(BaseContext delegate, RootScope rootScope, CategoryLabeler categoryLabeler, RelationGraph relationGraph, DefinitionStore definitionStore, DossierViewService dossierViewService, DossierPropertyStore dossierPropertyStore, SavedExplorationStore savedExplorationStore, FolderService folderService, CustomCategoryStore customCategoryStore, FacetIndex facetIndex, ModelAccess<?> modelAccess, ServerSettings serverSettings, InfoDTO.StoreDTO.DetectDataChanges detectDataChanges)
    {
        this.delegate = delegate;
        this.rootScope = rootScope;
        this.categoryLabeler = categoryLabeler;
        this.relationGraph = relationGraph;
        this.definitionStore = definitionStore;
        this.dossierViewService = dossierViewService;
        this.dossierPropertyStore = dossierPropertyStore;
        this.savedExplorationStore = savedExplorationStore;
        this.folderService = folderService;
        this.customCategoryStore = customCategoryStore;
        this.facetIndex = facetIndex;
        this.modelAccess = modelAccess;
        this.serverSettings = serverSettings;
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

    @Override
    public RootScope getRootScope() {return rootScope;}

    @Override
    public LicenseConfig getTemplates() {return delegate.getTemplates();}

    @Override
    public LicenseAllowances getQueries() {return delegate.getQueries();}

    @Override
    public SessionManager getResultCache() {return delegate.getResultCache();}

    @Override
    public BackendType getBackendType() {return delegate.getBackendType();}

    @Override
    public CategoryLabeler getCategoryLabeler() {return categoryLabeler;}

    @Override
    public RelationGraph getRelationGraph() {return relationGraph;}

    @Override
    public DefinitionStore getDefinitionStore() {return definitionStore;}

    @Override
    public DossierViewService getDossierViewService() {return dossierViewService;}

    @Override
    public DossierPropertyStore getDossierPropertyStore() {return dossierPropertyStore;}

    @Override
    public SavedExplorationStore getSavedExplorationStore() {return savedExplorationStore;}

    @Override
    public FolderService getFolderService() {return folderService;}

    @Override
    public CustomCategoryStore getCustomCategoryStore() {return customCategoryStore;}

    @Override
    public ModelAccess<?> getModelAccess() {return modelAccess;}

    @Override
    public RevisionSlot getRevisionSlot() {return getRevisionStore().slotFor(getRootScope());}

    @Override
    public RevisionStore getRevisionStore() {return delegate.getRevisionStore();}

    @Override
    public KeyMapper getKeyMapper() {return delegate.getKeyMapper();}

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {return detectDataChanges;}

    @Override
    public FacetIndex getFacetIndex() {return facetIndex;}

    @Override
    public ServerSettings getServerSettings() {return serverSettings;}
}
