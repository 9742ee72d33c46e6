/*
 * Holds the process-wide shared state for contexts: the lazily created server context, base
 * contexts per database scope, operation contexts and their locks per scoped key, a shared
 * executor and the lazily created operation registry. It is reached through getInstance, which
 * returns the holder's single instance. The static dispose and execute methods only forward to the
 * given ContextFactory.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.context.operation.OperationRegistry;
import de.cybenix.semspect.server.core.context.operation.storage.OperationStore;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.support.ExecutorFactory;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class ContextRegistry
{
    private volatile ServerContext semSpect;
    /**
     * Base contexts keyed by database scope; ServiceInitializer fills it with computeIfAbsent, so
     * each scope gets at most one base context.
     */
    private final ConcurrentHashMap<ScopeIdentifier, BaseContext> instances = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ScopedIdentifier, OperationContext2> contexts = new ConcurrentHashMap<>();
    /**
     * Locks keyed like the contexts; ContextCondition adds entries with computeIfAbsent, and this
     * class does not remove them.
     */
    private final ConcurrentHashMap<ScopedIdentifier, ReentrantLock> locks = new ConcurrentHashMap<>();
    private final ExecutorService executor = ExecutorFactory.newExecutor();

    private volatile OperationRegistry operationManager;

    public static ContextRegistry getInstance()
    {
        return ContextRegistryHolder.instance;
    }

    public static void dispose(ContextFactory<?, ?> factory)
    {
        factory.dispose();
    }

    public static RequestContext execute(ContextFactory<?, ?> factory, OperationContext context, SessionParameters sessionParameters, RouteName route)
    {
        return factory.execute(context, sessionParameters, route);
    }

    public ServerContext getSemSpect()
    {
        return semSpect;
    }

    public ServerContext getOrCreateSemSpect()
    {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built context, and the second check inside the lock keeps two threads from each
        // creating one.
        if (semSpect == null)
            synchronized (this) {
                if (semSpect == null) semSpect = ServerContextImpl.create();
            }
        return semSpect;
    }

    public ConcurrentHashMap<ScopeIdentifier, BaseContext> getInstances()
    {
        return instances;
    }

    public ExecutorService getExecutor()
    {
        return executor;
    }

    /**
     * Only the server context is cleared. The maps, locks, executor and the operation registry
     * are kept: a database creation or deletion disposes the contexts and then still records its
     * operation.
     */
    public void reset()
    {
        this.semSpect = null;
    }

    public ConcurrentHashMap<ScopedIdentifier, ReentrantLock> getLocks()
    {
        return locks;
    }

    public ConcurrentHashMap<ScopedIdentifier, OperationContext2> getContexts()
    {
        return contexts;
    }

    public Set<ScopedIdentifier> findContextsOf(ScopeIdentifier id)
    {
        // Scans every context key and keeps those whose scope id equals the given one; with
        // Objects.equals, a null id matches keys whose scope id is null.
        return getContexts().keySet().stream().filter(o -> Objects.equals(o.getScopeId(), id)).collect(Collectors.toSet());
    }

    public void initOperations(Path contextDir)
    {
        // Creates the operation registry only on the first call, so later calls ignore their
        // contextDir; getOperations returns null until this has run.
        if (operationManager == null)
            synchronized (this) {
                if (operationManager == null)
                    operationManager = new OperationRegistry(new OperationStore(contextDir));
            }
    }


    public OperationRegistry getOperations()
    {
        return operationManager;
    }
}
