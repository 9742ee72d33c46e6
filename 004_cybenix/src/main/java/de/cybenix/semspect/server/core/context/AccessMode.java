/*
 * Maps each access mode to the transaction type it locks with; both write modes share the
 * read-write transaction type.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.utils.transaction.TransactionType;

public enum AccessMode
{
    READ(TransactionType.READ),
    READ_WRITE(TransactionType.READ_WRITE),
    SERVER_TRANSACTION_WRITE(TransactionType.READ_WRITE);

    final TransactionType lock;

    AccessMode(TransactionType lock)
    {
        this.lock = lock;
    }

    public TransactionType getLock()
    {
        return lock;
    }
}
