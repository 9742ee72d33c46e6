/*
 * Context transaction holding an open graph transaction. The label changes of that transaction
 * serve as the change count, and its transaction id serves as the base count.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.ContextTransaction;
import de.cybenix.semspect.server.neo4japp.query.GraphTransaction;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

public class Neo4jTransactionResult extends ContextTransaction {

    /**
     * Package-visible so that LockingNeo4jContext can commit or roll back this graph transaction
     * and then close it.
     */
    final GraphTransaction transaction;

    public Neo4jTransactionResult(TransactionManager<?> transactionManager, TransactionType type, GraphTransaction transaction, TransactionProperty... attributes) {
        super(transactionManager, type, attributes);
        this.transaction = transaction;

    }

    @Override
    public long getChangeCount() {
        return transaction.getLabelChanges();
    }

    @Override
    public long getBaseCount() {
        return transaction.getTransactionId();
    }

    @Override
    public boolean hasChanges() {
        // Asks the graph transaction directly rather than comparing the change count with zero.
        return transaction.hasLabelChanges();
    }
}
