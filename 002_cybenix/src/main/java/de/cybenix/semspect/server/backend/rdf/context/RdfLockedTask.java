/*
 * Runs a service operation under a read/write lock and ties each action's lifecycle to its RDF
 * connection. Actions come from an RdfActionFactory over the given database. onBegin rolls the
 * action's connection back and onEnd commits it. Every task made through create shares one lock
 * instance.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationNode;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.instance.AbstractLockedTask;
import de.cybenix.semspect.server.core.instance.ServiceOperation;
import de.cybenix.semspect.server.core.instance.ServiceTransaction;
import de.cybenix.utils.common.transaction.Action;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class RdfLockedTask extends AbstractLockedTask {

    /**
     * Every task built through create shares this lock, while the constructor also accepts a
     * different lock.
     */
    private static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();

    protected RdfLockedTask(ServiceOperation operation, Function<ServiceTransaction, ActionFactory> factory, ExplorationTreeService database, ReentrantReadWriteLock lock) {
        super(new RdfActionFactory(database), operation, factory, lock);
    }

    public static RdfLockedTask create(ServiceOperation operation, Function<ServiceTransaction, ActionFactory> factory, ExplorationTreeService database) {
        return new RdfLockedTask(operation, factory, database, LOCK);
    }

    @Override
    protected void onBegin(Action action) {
        super.onBegin(action);
        // The cast assumes the action came from RdfActionFactory. Try-with-resources closes the
        // connection when the block exits, even if rollback throws.
        try (ExplorationNode connection = ((RdfTransactionAction) action).connection) {
            connection.rollback();
        }
    }

    @Override
    protected void onEnd(Action action) {
        super.onEnd(action);
        // The commit runs after the base class's end handling, and try-with-resources closes the
        // connection afterwards, even if commit throws.
        try (ExplorationNode connection = ((RdfTransactionAction) action).connection) {
            connection.commit();
        }
    }
}
