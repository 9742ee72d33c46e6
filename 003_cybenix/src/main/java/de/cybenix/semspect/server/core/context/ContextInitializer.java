/*
 * Builds and registers one user's server context for a data store. initialize verifies first, then
 * obtains the store's ContextServices, seeds its counter store with the backend version, and puts
 * the newly created context into the registry under the user's scoped id, replacing any earlier
 * entry for that id. The elapsed time is logged.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.UserIdentifier;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.util.Stopwatch;

import org.tinylog.Logger;

class ContextInitializer
{

	final DataStore dataStore;
	final UserScopedId userScopedId;
	final UserIdentifier userIdentifier;
	final boolean reinitialize;

	final ContextManager context;

	ContextInitializer(ContextManager context, DataStore dataStore, UserScopedId userScopedId, UserIdentifier userIdentifier, boolean reinitialize)
	{
		this.context = context;
		this.dataStore = dataStore;
		this.userScopedId = userScopedId;
		this.userIdentifier = userIdentifier;
		this.reinitialize = reinitialize;
	}

	void initialize()
	{
		// Verification runs before anything is created, so a verify call that throws leaves the
		// registry unchanged.
		this.context.verifier.verify();
		Logger.info("Created new service instance (database {}; user: {})", this.dataStore.getName(), this.userIdentifier.getName());

		Logger.info("Starting SemSpect initialization");

		final Stopwatch timer = Stopwatch.start();

		ContextServices backendServers = loadServices();

		this.context.registry.getContexts().put(this.userScopedId, this.context.createContext(this.dataStore, this.userScopedId, this.userIdentifier, this.reinitialize, backendServers));

		Logger.info("Initialized semspect in {} ms", timer.elapsedMillis());

	}

	private ContextServices loadServices()
	{

		final long version = this.context.backendVersionOf(this.dataStore, this.context.getSettings());

		// One ContextServices per DataStore: the first user of a store creates it from the
		// registry's current service registry, and later users reuse it and with it the same
		// counter store.
		final ContextServices backendServers = this.context.registry.getContextsByModel()
			.computeIfAbsent(this.dataStore, model -> this.context.createServices(this.context.registry.getCurrentContext(), model, this.context.storeKeysFor(this.dataStore)));

		backendServers.getBackendStore().initialize(this.userIdentifier, version);
		backendServers.getBackendStore().update(this.userIdentifier, version);

		return backendServers;
	}
}
