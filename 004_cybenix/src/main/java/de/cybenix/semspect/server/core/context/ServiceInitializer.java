/*
 * Builds and registers the service context for one user on one database. initialize runs the
 * factory's verifier first, then resolves the database's shared base context. It records the
 * current data version for the user, stores a new service context in the registry under the
 * instance key, and logs the time taken.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.support.Stopwatch;

import org.tinylog.Logger;

class ServiceInitializer
{
    final ScopeIdentifier database;
    final ScopedIdentifier instanceKey;
    final RootScope user;
    final boolean customCategoriesDisabled;
    final ContextFactory factory;

    ServiceInitializer(ContextFactory factory, ScopeIdentifier database, ScopedIdentifier instanceKey, RootScope user, boolean customCategoriesDisabled) {
        this.factory = factory;
        this.database = database;
        this.instanceKey = instanceKey;
        this.user = user;
        this.customCategoriesDisabled = customCategoriesDisabled;
    }

    void initialize()
    {
        // If verify throws, nothing is logged, created or registered.
        factory.verifier.verify();

        Logger.info("Created new service instance (database {}; user: {})", database.asString(), user.asString());
        Logger.info("Starting SemSpect initialization");

        Stopwatch watch = Stopwatch.start();

        var baseContext = resolveBaseContext();

        // put replaces any context already stored under this key, so initializing the same user
        // again swaps in a new service context.
        factory.registry.getContexts().put(instanceKey, factory.createServiceContext(database, instanceKey, user, customCategoriesDisabled, baseContext));

        Logger.info("Initialized semspect in {} ms", watch.elapsedMillis());
    }

    private BaseContext resolveBaseContext()
    {
        /*
         * Stores the computed version for this user in the shared context's revision store
         */
        final var now = factory.computeDataVersion(database, factory.getVersionSource());
        // computeIfAbsent creates the base context only for the first user of a database, and
        // later users reuse it. getSemSpect does not create anything, so it passes null if
        // getOrCreateSemSpect has not run or after reset.
        var baseContext = factory.registry.getInstances().computeIfAbsent(database, db -> factory.createBaseContext(factory.registry.getSemSpect(), db, factory.getDatabaseSettings(database)));

        // Written on every initialize, even when the base context already existed, so a
        // re-initialized user gets the freshly computed version in both the local and shared
        // entries.
        baseContext.getRevisionStore().putLocal(user, now);
        baseContext.getRevisionStore().putShared(user, now);

        return baseContext;
    }
}
