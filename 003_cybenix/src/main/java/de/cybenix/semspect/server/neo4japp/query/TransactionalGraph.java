/*
 * A GraphDatabase whose sessions are transactions from the TransactionManager. beginSession
 * returns the current read transaction, and commit and rollback act on the current transaction's
 * connection, then close it.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.database.GraphSession;

import org.neo4j.graphdb.NotInTransactionException;

import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

public class TransactionalGraph extends TransactionManager<GraphTransaction> implements GraphDatabase {

    private final GraphDatabase graph;

    TransactionalGraph(TransactionFactory<GraphTransaction> factory, GraphDatabase graph) {
        super(factory);
        this.graph = graph;
    }

    public static TransactionalGraph create(GraphDatabase graph) {
        TransactionFactory2 factory
                = new TransactionFactory2(graph);

        return new TransactionalGraph(factory, graph);
    }

    @Override
    protected void rollback(AbstractTransaction transaction) {
        // The connection is closed in finally, so it is released even when rollback throws.
        try {
            getCurrentTransaction().connection.rollback();
        } finally {
            getCurrentTransaction().connection.close();
        }
    }

    @Override
    protected void commit(AbstractTransaction transaction) {
        try {
            // As in rollback, the connection is closed even when commit fails.
            getCurrentTransaction().connection.commit();
        } finally {
            getCurrentTransaction().connection.close();
        }
    }

    public GraphTransaction beginRead() {
        // requireType(READ) reports a missing transaction with NotInTransactionException, which
        // becomes a ServerException telling the caller to open one first. enter() is called on
        // each successful lookup.
        try {
            GraphTransaction tx = requireType(TransactionType.READ);
            tx.enter();
            return tx;
        } catch (NotInTransactionException e) {
            throw new ServerException("Before calling "
                    + "beginTx() method open a transaction with correct privileges via "
                    + "begin(Type)-method."
            );
        }
    }

    @Override
    public String databaseName() {
        return graph.databaseName();
    }

    @Override
    public GraphSession beginSession() {
        // Sessions from this graph are the current read transaction, so callers must already have
        // opened one.
        return beginRead();
    }

}
