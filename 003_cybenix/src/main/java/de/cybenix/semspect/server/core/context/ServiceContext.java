/*
 * Holds in final fields the services for one user and data store. Registry-level getters such as
 * getModel and getSchemaService forward to the wrapped ContextServices, while the graph, store,
 * cache, index and folder components are fixed at construction and returned as is.
 * getRepositoryService derives the user's counter from the wrapped counter store, which
 * AbstractContext reads for the backend version when a transaction starts.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.license2.LicenseInfo;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.configuration.FacetConfigReader;
import de.cybenix.semspect.server.core.service.revision.Counter;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.facet.FacetIndex;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.ConfigReader;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.UserIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public class ServiceContext implements ExtendedServerContext
{

	/**
	 * The per-data-store services; every delegating getter and the counter lookup go through this
	 * field.
	 */
	private final ContextServices services;
	/**
	 * User identifier returned by getSettingsModel and used as the key when looking up this user's
	 * counter.
	 */
	private final UserIdentifier dataModel;
	private final CategoryGraph categoryGraph;
	private final RelationGraph relationGraph;

	private final Store dossierStore;

	private final GraphDefinitionStore graphDefinitionStore;
	private final ConnectionDossierBuilder connectionDossierBuilder;
	private final SavedExplorationCache savedExplorationCache;
	private final ExplorationFolderApi folderApi;
	private final CategoryDefinitionSource categoryDefinitionSource;
	private final FacetIndex facetIndex;
	private final ObjectStore<?> objectStore;
	private final InfoDTO.StoreDTO.DetectDataChanges changeInfo;


	/**
	 * Takes facetIndex before objectStore, the reverse of create's order.
	 */
	protected ServiceContext(ContextServices services, UserIdentifier dataModel, CategoryGraph categoryGraph,
			RelationGraph relationGraph, Store dossierStore,
			GraphDefinitionStore graphDefinitionStore,
			ConnectionDossierBuilder connectionDossierBuilder, SavedExplorationCache savedExplorationCache,
			ExplorationFolderApi folderApi, CategoryDefinitionSource categoryDefinitionSource, FacetIndex facetIndex,
			ObjectStore<?> objectStore, InfoDTO.StoreDTO.DetectDataChanges changeInfo)
	{
		this.services = services;
		this.dataModel = dataModel;
		this.categoryGraph = categoryGraph;
		this.relationGraph = relationGraph;
		this.dossierStore = dossierStore;
		this.graphDefinitionStore = graphDefinitionStore;
		this.connectionDossierBuilder = connectionDossierBuilder;
		this.savedExplorationCache = savedExplorationCache;
		this.folderApi = folderApi;
		this.categoryDefinitionSource = categoryDefinitionSource;
		this.facetIndex = facetIndex;
		this.objectStore = objectStore;
		this.changeInfo = changeInfo;
	}

	/**
	 * Takes objectStore before facetIndex and swaps them into the constructor's order when
	 * delegating.
	 */
	public static ServiceContext create(ContextServices services,
			UserIdentifier dataModel,
			CategoryGraph categoryGraph, final RelationGraph relationGraph, final Store dossierStore,
			final GraphDefinitionStore graphDefinitionStore, final ConnectionDossierBuilder connectionDossierBuilder,
			final SavedExplorationCache savedExplorationCache, final ExplorationFolderApi folderApi,
			final CategoryDefinitionSource categoryDefinitionSource,
			final ObjectStore<?> objectStore, final FacetIndex facetIndex,
			InfoDTO.StoreDTO.DetectDataChanges changes)
	{
		return new ServiceContext(services, dataModel, categoryGraph, relationGraph, dossierStore, graphDefinitionStore,
										 connectionDossierBuilder, savedExplorationCache, folderApi,
										 categoryDefinitionSource, facetIndex, objectStore, changes);
	}

	/**
	 * Forwarded to the wrapped services, as are the registry getters that follow.
	 */
	@Override
	public DataStore getModel()
	{
		return services.getModel();
	}

	@Override
	public ClientFactory getSchemaService()
	{
		return services.getSchemaService();
	}

	@Override
	public MessageSource getQueryService()
	{
		return services.getQueryService();
	}

	@Override
	public ConfigReader getConnectionService()
	{
		return services.getConnectionService();
	}

	@Override
	public FacetConfigReader getDataService()
	{
		return services.getDataService();
	}

	@Override
	public DataSource<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryService()
	{
		return services.getCustomCategoryService();
	}

	@Override
	public DataSource<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationService()
	{
		return services.getSavedExplorationService();
	}

	@Override
	public DataSource<MapDTO<ListDTO<FolderDTO>>> getFolderService()
	{
		return services.getFolderService();
	}

	@Override
	public UserIdentifier getSettingsModel()
	{
		return this.dataModel;
	}

	@Override
	public LicenseInfo getUserService()
	{
		return services.getUserService();
	}

	@Override
	public LicenseProvider getDatastoreService()
	{
		return services.getDatastoreService();
	}

	@Override
	public SessionManager getDatabaseService()
	{
		return services.getDatabaseService();
	}

	@Override
	public DistributionType getDossier()
	{
		return services.getDossier();
	}

	/**
	 * The ExtendedServerContext getters from here map onto the fields by type, not by name:
	 * getExportService returns the category graph, getImportService the relation graph and
	 * getValidationService the dossier store.
	 */
	@Override
	public CategoryGraph getExportService()
	{
		return this.categoryGraph;
	}

	@Override
	public RelationGraph getImportService()
	{
		return this.relationGraph;
	}

	@Override
	public Store getValidationService()
	{
		return this.dossierStore;
	}

	@Override
	public GraphDefinitionStore getGraphDefinitionStore()
	{
		return this.graphDefinitionStore;
	}

	/**
	 * getSyncService returns the connection dossier builder and getIndexService the
	 * saved-exploration cache.
	 */
	@Override
	public ConnectionDossierBuilder getSyncService()
	{
		return this.connectionDossierBuilder;
	}

	@Override
	public SavedExplorationCache getIndexService()
	{
		return this.savedExplorationCache;
	}

	/**
	 * getRequestHandler returns the category definition source and getStoreFactory the object
	 * store.
	 */
	@Override
	public CategoryDefinitionSource getRequestHandler()
	{
		return this.categoryDefinitionSource;
	}

	@Override
	public ObjectStore<?> getStoreFactory()
	{
		return this.objectStore;
	}

	/**
	 * getExplorationService returns the facet index and getNotificationService the folder API.
	 */
	@Override
	public FacetIndex getExplorationService()
	{
		return this.facetIndex;
	}

	@Override
	public ExplorationFolderApi getNotificationService()
	{
		return this.folderApi;
	}

	/**
	 * Looks the counter up on each call from the wrapped counter store with this context's user
	 * identifier; AbstractContext.startTransaction reads its version and fails if that version is
	 * absent.
	 */
	@Override
	public Counter getRepositoryService()
	{
		return getBackendStore().counterFor(this.getSettingsModel());
	}

	@Override
	public InfoDTO.StoreDTO.DetectDataChanges getDataChangeDetector()
	{
		return this.changeInfo;
	}

	/**
	 * Delegates, so this is the wrapped services' counter store, the one ContextInitializer seeds.
	 */
	@Override
	public de.cybenix.semspect.server.core.service.revision.CounterStore getBackendStore()
	{
		return services.getBackendStore();
	}

	@Override
	public de.cybenix.semspect.server.core.registry.StringMapper getStoreKeys()
	{
		return services.getStoreKeys();
	}

}
