/*
 * A ServiceRegistry extended with the data store it serves, a counter store for backend versions
 * and a store-key mapper; ContextInitializer keeps one per data store.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.service.revision.CounterStore;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.model.DataStore;

public interface ContextServices extends ServiceRegistry
{
	DataStore getModel();
	CounterStore getBackendStore();
	StringMapper getStoreKeys();

}
