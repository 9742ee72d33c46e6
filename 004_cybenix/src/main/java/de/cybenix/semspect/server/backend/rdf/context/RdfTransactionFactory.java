/*
 * Creates the transactions used by RdfLockingContext: each one begins a database key of the
 * requested transaction type and wraps it, with the manager and properties, in an
 * RdfTransactionContext.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.ExplorationKey;
import de.cybenix.semspect.server.core.context.ContextTransaction;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

class RdfTransactionFactory extends TransactionFactory {

    final DatabaseContext database;

    RdfTransactionFactory(DatabaseContext database) {
        this.database = database;
    }

    public ContextTransaction newTransaction(TransactionManager<ContextTransaction> manager, TransactionType transactionType, TransactionProperty... properties) {
        // The database key is opened here, at creation, with the same transaction type as the
        // context transaction.
        return new RdfTransactionContext(manager, transactionType, database.begin(transactionType), properties);
    }

    @Override
    public AbstractTransaction create(TransactionManager manager, TransactionType transactionType, TransactionProperty[] properties) {
        // The generic factory entry point delegates to newTransaction, so all transactions are
        // RdfTransactionContext instances.
        return newTransaction(manager, transactionType, properties);
    }
}
