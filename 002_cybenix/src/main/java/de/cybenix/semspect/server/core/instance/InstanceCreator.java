/*
 * Builds one service instance for a user and database key and publishes it in the registry. run
 * verifies the manager's error handler, then prepares and warms up the user inside the database's
 * ParentContext. Only after that does it put the new ActionContext into the instance map, so
 * lookups by key do not see a half-initialized instance. AbstractServiceManager.start calls it
 * while holding the key's lock.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.model.CompositeIdentity;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.serialization.Stopwatch;

import org.tinylog.Logger;

class InstanceCreator {
    final PrefixId dbId;
    final CompositeIdentity key;
    final ScopedId userId;
    final boolean customCategoriesDisabled;
    final AbstractServiceManager manager;

    InstanceCreator(AbstractServiceManager manager, PrefixId dbId, CompositeIdentity key, ScopedId userId, boolean customCategoriesDisabled) {
        this.manager = manager;
        this.dbId = dbId;
        this.key = key;
        this.userId = userId;
        this.customCategoriesDisabled = customCategoriesDisabled;
    }

    void run() {
        manager.errorHandler.verify();
        Logger.info(
                "Created new service instance (database {}; user: {})",
                dbId.getId(),
                userId.getId());
        Logger.info("Starting SemSpect initialization");
        Stopwatch stopwatch = Stopwatch.start();

        initializeInstance();

        manager.registry.getInstanceMap().put(key, manager.createServiceContext(dbId, key, userId, customCategoriesDisabled));

        Logger.info("Initialized semspect in {} ms", stopwatch.elapsedMillis());
    }

    private void initializeInstance() {
        long batchSize = manager.getBatchSize();
        ParentContext pc =
                (ParentContext)
                        manager.registry
                                .getContextMap()
                                .computeIfAbsent(
                                        dbId, (k) -> manager.createParentContext(manager.registry.getActiveContext(), k));
        // prepare runs before warmUp, both with the same user and batch size.
        pc.getInstanceRegistry().prepare(userId, batchSize);
        pc.getInstanceRegistry().warmUp(userId, batchSize);
    }
}
