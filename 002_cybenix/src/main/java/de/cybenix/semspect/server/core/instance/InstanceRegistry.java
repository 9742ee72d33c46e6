/*
 * Holds the process-wide state of service instances: parent contexts by database id, action
 * contexts by composite key, one lock object per key, the active Services and an executor.
 * getShared returns the single instance from RegistryHolder, while the public constructor builds
 * independent registries. The maps are handed out directly, so callers change them in place. The
 * static helpers forward to the given manager.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.model.CompositeIdentity;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.serialization.ExecutorFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class InstanceRegistry {

    private final ConcurrentHashMap<PrefixId, ParentContext> contexts;
    private final ConcurrentHashMap<CompositeIdentity, ActionContext> instances;
    private final ExecutorService executor;
    /**
     * volatile, so a context set by one thread is seen by others without locking; tryClaimLicense
     * adds its own lock around the set.
     */
    private volatile Services activeContext;
    private final ConcurrentHashMap<CompositeIdentity, Object> locks;

    public static InstanceRegistry getShared() {
        return RegistryHolder.INSTANCE;
    }

    public InstanceRegistry() {
        this.contexts = new ConcurrentHashMap<>();
        this.instances = new ConcurrentHashMap<>();
        this.locks = new ConcurrentHashMap<>();
        // Each registry gets its own executor from ExecutorFactory.
        this.executor = ExecutorFactory.newExecutor();
    }

    public Services getActiveContext() {
        return activeContext;
    }

    public ConcurrentHashMap<PrefixId, ParentContext> getContextMap() {
        return contexts;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void setActiveContext(Services service) {
        this.activeContext = service;
    }

    public ConcurrentHashMap<CompositeIdentity, Object> getLockMap() {
        return locks;
    }

    public ConcurrentHashMap<CompositeIdentity, ActionContext> getInstanceMap() {
        return instances;
    }

    public static boolean stopCurrent(AbstractServiceManager<?> manager) {
        return manager.stopCurrent();
    }

    public static void resetManager(AbstractServiceManager<?> manager) {
        manager.resetAll();
    }

    public static ServiceProvider runOperation(
            AbstractServiceManager<?> manager,
            ServiceTransaction transaction,
            ParameterStore store,
            Route route) {

        return manager.createOperation(transaction, store, route);
    }
}
