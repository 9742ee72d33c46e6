/*
 * A transaction that records whether any write changed cache content, so that commit can skip
 * persisting untouched data.
 */
package de.cybenix.semspect.server.core.service.transactioncache;

import de.cybenix.utils.collections.transaction.Transaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

public class CacheTransaction extends Transaction {

    private boolean modified = false;

    public CacheTransaction(TransactionManager<?> mgr, TransactionType type) {
        super(mgr, type);
    }

    /**
     * Package-private, so only classes in this package set the flag; once set it is never cleared
     * for this transaction.
     */
    void markModified() {
        this.modified = true;
    }

    public boolean isModified() {
        return modified;
    }
}
