package de.cybenix.semspect.server.core.context;

import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

/**
 * Transaction of a TransactionalContext. The backend tells how far its data moved during the
 * transaction, so the commit can advance the data revisions.
 */
public abstract class ContextTransaction extends AbstractTransaction {

    public ContextTransaction(TransactionManager<?> manager, TransactionType type, TransactionProperty... properties) {
        super(manager, type, properties);
    }

    /**
     * How far the backend's data moved since the transaction began.
     */
    public abstract long getChangeCount();

    /**
     * The backend's data version when the transaction began.
     */
    public abstract long getBaseCount();

    public abstract boolean hasChanges();
}
