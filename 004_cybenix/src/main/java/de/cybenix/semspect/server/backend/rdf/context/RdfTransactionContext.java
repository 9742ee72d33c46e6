/*
 * Ties a context transaction to an exploration key and derives change counts from it: the key
 * value at the start is the base count, and the difference to the currently computed key is the
 * change count.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationKey;
import de.cybenix.semspect.server.core.context.ContextTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

public class RdfTransactionContext extends ContextTransaction {
    /**
     * Package-visible so RdfLockingContext can commit or roll back and close it.
     */
    final ExplorationKey key;

    public RdfTransactionContext(TransactionManager<?> manager, TransactionType transactionType, ExplorationKey key, TransactionProperty... properties) {
        super(manager, transactionType, properties);
        this.key = key;
    }

    @Override
    public long getChangeCount() {
        // For example, a key taken at 10 that now computes 13 gives 3 changes; any nonzero
        // difference counts as changed.
        return key.computeKey() - getBaseCount();
    }

    @Override
    public long getBaseCount() {
        return key.getKey();
    }

    @Override
    public boolean hasChanges() {
        return getChangeCount() != 0;
    }
}
