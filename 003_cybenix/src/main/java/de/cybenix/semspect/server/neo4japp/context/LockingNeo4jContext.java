/*
 * Transactional context guarded by a read-write lock that every context for the same database name
 * shares. Its transactions come from a Neo4jTransactionFactory over the graph. commit and rollback
 * also finish and close the graph transaction that each one wraps.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.context.ContextState;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.context.UserContext;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.transaction.AbstractTransaction;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class LockingNeo4jContext extends TransactionalContext {

    // one lock per database name, shared by all contexts of that database
    private static final ConcurrentHashMap<String, ReentrantReadWriteLock> LOCKS = new ConcurrentHashMap<>();

    protected LockingNeo4jContext(
            ContextState contextServices,
            Function<UserContext, ActionFactory> actionFactory,
            TransactionalGraph graph,
            ReentrantReadWriteLock lock) {
        super(new Neo4jTransactionFactory(graph), contextServices, actionFactory, lock);
    }

    public static LockingNeo4jContext create(
            ContextState contextServices,
            Function<UserContext, ActionFactory> actionFactory,
            TransactionalGraph graph) {

        // computeIfAbsent creates at most one lock per database name, so contexts created for the
        // same name get the same lock, even when they are created concurrently.
        var lock = LOCKS.computeIfAbsent(graph.databaseName(), (id) -> new ReentrantReadWriteLock());

        return new LockingNeo4jContext(contextServices, actionFactory, graph, lock);
    }

    @Override
    protected void rollback(AbstractTransaction transaction) {
        // The superclass rollback runs before the graph transaction is rolled back.
        // try-with-resources then closes the graph transaction, even when its rollback throws.
        super.rollback(transaction);

        try (var toClose = ((Neo4jTransactionResult) transaction).transaction) {
            toClose.rollback();
        }
    }

    @Override
    protected void commit(AbstractTransaction transaction) {

        // The graph commit runs before super.commit, so a failing graph commit skips the
        // superclass step. The graph transaction is closed either way.
        try (var toClose = ((Neo4jTransactionResult) transaction).transaction) {
            toClose.commit();
            super.commit(transaction);
        }
    }

}
