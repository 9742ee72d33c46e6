/*
 * Holds process-wide state for server contexts: a lazily built service registry, one
 * ContextServices per data store, one context and one lock per user-scoped id, an executor and an
 * operation manager. The concurrent maps are handed out directly, so callers change them in place
 * with put and computeIfAbsent. getInstance returns one shared instance, and the static drop and
 * open methods only forward to the given ContextManager.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.util.ExecutorFactory;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.context.operation.OperationManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class ContextRegistry
{
	/**
	 * volatile so the double-checked creation in getOrCreateContext publishes a fully built
	 * registry to other threads.
	 */
	private volatile ServiceRegistry serviceRegistry;

	private final ConcurrentHashMap<DataStore, ContextServices> servicesByModel = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<UserScopedId, ExtendedServerContext> contextsByUser = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<UserScopedId, ReentrantLock> locks = new ConcurrentHashMap<>();
	private final ExecutorService executor = ExecutorFactory.newExecutor();
	private final OperationManager operations = new OperationManager();

	public static ContextRegistry getInstance()
	{
		return ContextRegistryHolder.INSTANCE;
	}

	public static void drop(ContextManager<?, ?> manager)
	{
		manager.drop();
	}

	public static ServerContext open(ContextManager<?, ?> manager, TransactionalContext context, ContextParameters parameters, Route route)
	{
		return manager.open(context, parameters, route);
	}

	/**
	 * Unlike getOrCreateContext this never creates; it returns null before the first creation and
	 * after clearContext.
	 */
	public ServiceRegistry getCurrentContext()
	{
		return this.serviceRegistry;
	}

	/**
	 * Double-checked locking: the unsynchronized read serves the common case, and the second read
	 * inside synchronized stops two threads that both saw null from building two registries.
	 */
	public ServiceRegistry getOrCreateContext()
	{
		ServiceRegistry registry = this.serviceRegistry;
		if (registry == null)
		{
			synchronized (this)
			{
				registry = this.serviceRegistry;
				if (registry == null)
				{
					registry = ApplicationContext.createContext();
					this.serviceRegistry = registry;
				}
			}
		}
		return registry;
	}

	public ConcurrentHashMap<DataStore, ContextServices> getContextsByModel()
	{
		return this.servicesByModel;
	}

	public ExecutorService getExecutor()
	{
		return this.executor;
	}

	/**
	 * After this, the next getOrCreateContext builds a new registry.
	 */
	public void clearContext()
	{
		this.serviceRegistry = null;
	}

	public ConcurrentHashMap<UserScopedId, ReentrantLock> getLocks()
	{
		return this.locks;
	}

	public ConcurrentHashMap<UserScopedId, ExtendedServerContext> getContexts()
	{
		return this.contextsByUser;
	}

	public OperationManager getOperations()
	{
		return this.operations;
	}
}
