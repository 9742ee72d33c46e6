package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.support.Stopwatch;

import org.tinylog.Logger;

/**
 * Builds one per-instance context and registers it under instanceKey.
 */
class ServiceInitializer
{
    final ScopeIdentifier database;
    final ScopedIdentifier instanceKey;
    final RootScope user;
    final boolean createFlag;
    final ContextFactory factory;

    ServiceInitializer(ContextFactory factory, ScopeIdentifier database, ScopedIdentifier instanceKey, RootScope user, boolean createFlag) {
        this.factory = factory;
        this.database = database;
        this.instanceKey = instanceKey;
        this.user = user;
        this.createFlag = createFlag;
    }

    void initialize()
    {
        // Verification runs before any context is built or registered.
        factory.verifier.verify();

        Logger.info("Created new service instance (database {}; user: {})", database.asString(), user.asString());
        Logger.info("Starting SemSpect initialization");

        Stopwatch watch = Stopwatch.start();

        var baseContext = resolveService();

        // The instance is registered only after its base context exists. A failure before this
        // point leaves no entry under instanceKey.
        factory.registry.getContexts().put(instanceKey, factory.createServiceContext(database, instanceKey, user, createFlag, baseContext));

        Logger.info("Initialized semspect in {} ms", watch.elapsedMillis());
    }

    private BaseContext resolveService()
    {
        /*
         * Stores the computed version for this user in the shared context's info factory
         */
        final var now = factory.computeDataVersion(database, factory.getVersionSource());
        // computeIfAbsent keeps a single BaseContext per database, even when several users
        // initialize at the same time.
        var serviceStore = factory.registry.getInstances().computeIfAbsent(database, db -> factory.createBaseContext(factory.registry.getSemSpect(), db, factory.getDatabaseSettings(database)));

        serviceStore.getRevisionStore().putLocal(user, now);
        // The same value is written to both the local and the shared slot for this user.
        serviceStore.getRevisionStore().putShared(user, now);

        return serviceStore;
    }
}
