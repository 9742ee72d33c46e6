/*
 * Runs user-context transactions against the RDF database: each transaction created by
 * RdfTransactionFactory carries an exploration key. Commit and rollback first run the base-class
 * handling, then commit or roll back that key and close it. Every instance made by create shares
 * one read-write lock.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.context.ContextState;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.context.UserContext;
import de.cybenix.utils.transaction.AbstractTransaction;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class RdfLockingContext extends TransactionalContext {
    /**
     * Static, so every context built through create serializes on the same read-write lock.
     */
    private static final ReentrantReadWriteLock sharedLock = new ReentrantReadWriteLock();

    protected RdfLockingContext(ContextState state,
                                Function<UserContext, ActionFactory> actionFactory,
                                DatabaseContext database,
                                ReentrantReadWriteLock lock) {
        super(new RdfTransactionFactory(database), state, actionFactory, lock);
    }

    public static RdfLockingContext create(ContextState state,
                                           Function<UserContext, ActionFactory> actionFactory,
                                           DatabaseContext database) {
        // all instances share one lock
        return new RdfLockingContext(state, actionFactory, database, sharedLock);
    }

    @Override
    protected void rollback(AbstractTransaction tx) {
        // The base rollback runs first. The cast requires the transaction to be an
        // RdfTransactionContext, and try-with-resources closes the key after its rollback.
        super.rollback(tx);
        try (var key = ((RdfTransactionContext) tx).key) {
            key.rollback();
        }
    }

    @Override
    protected void commit(AbstractTransaction tx) {
        // Same order as rollback: base commit, then key commit, then the key is closed.
        super.commit(tx);
        try (var key = ((RdfTransactionContext) tx).key) {
            key.commit();
        }
    }
}
