/*
 * Pairs a shared ServiceRegistry with one data store. The registry getters forward to the wrapped
 * registry unchanged, while the model, the store-key mapper and the counter store are held by this
 * instance. Each instance creates its own in-memory counter store, so versions tracked through one
 * instance are not seen by another, even when both wrap the same registry.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.license2.LicenseInfo;
import de.cybenix.semspect.server.core.service.revision.CounterStore;
import de.cybenix.semspect.server.core.service.revision.InMemoryCounterStore;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public class DefaultContextServices implements ContextServices
{
	private final ServiceRegistry services;
	private final DataStore model;
	/**
	 * Created per instance and never replaced; ContextInitializer seeds it per user and
	 * ServiceContext reads a user's counter from it.
	 */
	private final CounterStore counterStore = new InMemoryCounterStore();
	private final StringMapper storeKeys;

	public DefaultContextServices(final ServiceRegistry services, final DataStore model, final StringMapper storeKeys)
	{
		this.services = services;
		this.model = model;
		this.storeKeys = storeKeys;
	}

	/**
	 * Static shorthand for the constructor that returns the ContextServices interface type.
	 */
	public static ContextServices of(final ServiceRegistry services, final DataStore model, final StringMapper storeKeys)
	{
		return new DefaultContextServices(services, model, storeKeys);
	}

	/**
	 * From here on, registry getters delegate to the wrapped services; only getModel,
	 * getBackendStore and getStoreKeys answer from this instance's own fields.
	 */
	@Override
	public de.cybenix.semspect.server.core.json.ClientFactory getSchemaService()
	{
		return this.services.getSchemaService();
	}

	@Override
	public de.cybenix.semspect.server.core.messages.MessageSource getQueryService()
	{
		return this.services.getQueryService();
	}

	@Override
	public de.cybenix.semspect.server.core.json.ConfigReader getConnectionService()
	{
		return this.services.getConnectionService();
	}

	@Override
	public de.cybenix.semspect.server.core.service.configuration.FacetConfigReader getDataService()
	{
		return this.services.getDataService();
	}

	@Override
	public DataSource<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryService()
	{
		return this.services.getCustomCategoryService();
	}

	@Override
	public DataSource<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationService()
	{
		return this.services.getSavedExplorationService();
	}

	@Override
	public DataSource<MapDTO<ListDTO<FolderDTO>>> getFolderService()
	{
		return this.services.getFolderService();
	}

	@Override
	public DataStore getModel()
	{
		return this.model;
	}

	@Override
	public CounterStore getBackendStore()
	{
		// Returns the same counter store on each call, so all callers of this instance share its
		// counters.
		return this.counterStore;
	}

	@Override
	public StringMapper getStoreKeys()
	{
		return this.storeKeys;
	}

	@Override
	public LicenseInfo getUserService()
	{
		return this.services.getUserService();
	}

	@Override
	public LicenseProvider getDatastoreService()
	{
		return this.services.getDatastoreService();
	}

	@Override
	public SessionManager getDatabaseService()
	{
		return this.services.getDatabaseService();
	}

	@Override
	public DistributionType getDossier()
	{
		return this.services.getDossier();
	}
}
