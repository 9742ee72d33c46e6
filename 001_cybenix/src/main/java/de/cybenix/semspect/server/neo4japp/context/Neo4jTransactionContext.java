/*
 * Wraps a Neo4j transaction as a QueryTransaction and answers id, timestamp and read-only queries
 * from the wrapped transaction.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.QueryTransaction;
import de.cybenix.semspect.server.neo4japp.data.Neo4jTransaction;
import de.cybenix.utils.core.transaction.TransactionMode;
import de.cybenix.utils.core.transaction.TransactionProperty;
import de.cybenix.utils.core.transaction.TransactionTarget;

public class Neo4jTransactionContext
        extends QueryTransaction {
    /**
     * Package-private; LockedNeo4jContext reads it to commit and close the transaction, which this
     * wrapper itself never does.
     */
    final Neo4jTransaction transaction;

    public Neo4jTransactionContext(TransactionTarget<?> target,
                                   TransactionMode txMode,
                                   Neo4jTransaction transaction,
                                   TransactionProperty... properties) {
        // Target, mode and properties go to the parent; only the transaction is kept here.
        super(target, txMode, properties);
        this.transaction = transaction;
    }

    @Override
    public long getTransactionId() {
        return transaction.getTransactionId();
    }

    @Override
    public long getTimestamp() {
        return transaction.getTimestamp();
    }

    @Override
    public boolean isReadOnly() {
        return transaction.isReadOnly();
    }
}
