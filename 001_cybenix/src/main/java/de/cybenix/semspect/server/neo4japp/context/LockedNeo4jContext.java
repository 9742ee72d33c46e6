/*
 * Runs queries under a read-write lock, with one Neo4j transaction per call through a
 * Neo4jTransactionFactory built on the session. Contexts built through open for the same database
 * name share one lock. The complete and release hooks commit and close the transaction held by the
 * Neo4jTransactionContext.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.action.Query;
import de.cybenix.semspect.server.core.context.ContextFactory;
import de.cybenix.semspect.server.core.context.LockedContext;
import de.cybenix.semspect.server.core.context.Request;
import de.cybenix.semspect.server.neo4japp.data.Neo4jSession;
import de.cybenix.semspect.server.neo4japp.data.Neo4jTransaction;
import de.cybenix.utils.core.transaction.TransactionContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

/**
 * A context that is used to lock queries by a read-write-lock.
 */
public class LockedNeo4jContext extends LockedContext {

    //one lock per database name
    private final static ConcurrentHashMap<String, ReentrantReadWriteLock> locksByDatabase =
            new ConcurrentHashMap<String,
                    ReentrantReadWriteLock>();


    /**
     * The lock is passed on to the parent unchanged; the session only feeds the transaction
     * factory handed to the parent.
     */
    protected LockedNeo4jContext(ContextFactory contextFactory,
                                 Function<Request, Query> queryCreator,
                                 Neo4jSession session,
                                 ReentrantReadWriteLock lock) {
        super(
                new Neo4jTransactionFactory(session),
                        contextFactory,
                        queryCreator,
                        lock
        );
    }


    /**
     * computeIfAbsent gives every open call for one database name the same lock, created
     * atomically on first use. Contexts for different names therefore never block each other
     * through it.
     */
    public static LockedNeo4jContext open(ContextFactory contextFactory,
                                          Function<Request, Query> queryCreator,
                                          Neo4jSession session) {
        //convert session to read-write-lock for the given name

        ReentrantReadWriteLock readWriteLock =
                locksByDatabase.computeIfAbsent(session.getDatabaseName(), db -> new ReentrantReadWriteLock());

        return new LockedNeo4jContext(
                contextFactory,
                queryCreator,
                session,
                readWriteLock
        );
    }

    @Override
    protected void complete(TransactionContext transactionContext) {
        // Parent completion runs first; only afterwards is the transaction committed.
        super.complete(transactionContext);
        // The cast expects transactions made by Neo4jTransactionFactory; try-with-resources closes
        // the transaction even if commit throws.
        try (Neo4jTransaction writeTransaction = ((Neo4jTransactionContext) transactionContext).transaction) {
            writeTransaction.commit();
        }
    }

    @Override
    protected void release(TransactionContext queryContext) {
        // Commits before super.release. If the commit throws, super.release is still reached, and
        // the transaction is still closed.
        try (Neo4jTransaction writeTransaction = ((Neo4jTransactionContext) queryContext).transaction) {
            try {
                writeTransaction.commit();
            } finally {
                super.release(queryContext);
            }
        }

    }
}
