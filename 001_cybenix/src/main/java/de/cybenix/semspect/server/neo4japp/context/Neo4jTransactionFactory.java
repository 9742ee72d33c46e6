/*
 * For each call, opens a new Neo4j transaction from the session in the requested mode. It wraps
 * that transaction, together with its target and properties, in a Neo4jTransactionContext, which
 * LockedNeo4jContext later commits and closes.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.QueryTransaction;
import de.cybenix.semspect.server.neo4japp.data.Neo4jSession;
import de.cybenix.semspect.server.neo4japp.data.Neo4jTransaction;
import de.cybenix.utils.core.transaction.TransactionContext;
import de.cybenix.utils.core.transaction.TransactionFactory;
import de.cybenix.utils.core.transaction.TransactionMode;
import de.cybenix.utils.core.transaction.TransactionProperty;
import de.cybenix.utils.core.transaction.TransactionTarget;

class Neo4jTransactionFactory
        extends TransactionFactory {

    final Neo4jSession store;

    Neo4jTransactionFactory(Neo4jSession store) {
        this.store = store;
    }

    /**
     * The cast requires the session to return a Neo4jTransaction, and ownership of the open
     * transaction passes to the returned context.
     */
    public QueryTransaction createTransaction(TransactionTarget<QueryTransaction> target,
                                              TransactionMode txMode,
                                              TransactionProperty... properties) {
        //a new transaction is opened for every call
        return new Neo4jTransactionContext(target,
                txMode,
                (Neo4jTransaction) store.beginTransaction(txMode), properties);
    }

    @Override
    public TransactionContext open(TransactionTarget target,
                                   TransactionMode txMode,
                                   TransactionProperty[] properties) {
        // The raw TransactionTarget from the parent's signature is passed on unchecked to the
        // typed method.
        return createTransaction(target, txMode, properties);
    }
}
