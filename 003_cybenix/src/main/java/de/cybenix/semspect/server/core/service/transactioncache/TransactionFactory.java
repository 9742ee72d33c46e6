/*
 * Supplies the transaction manager with CacheTransaction instances, ignoring any attributes, so
 * every cache transaction can track modification.
 */
package de.cybenix.semspect.server.core.service.transactioncache;

import de.cybenix.utils.collections.transaction.Attribute;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

class TransactionFactory extends de.cybenix.utils.collections.transaction.TransactionFactory {
    @Override
    public CacheTransaction newInstance(TransactionManager manager, TransactionType type, Attribute... attributes) {
        return new CacheTransaction(manager, type);
    }
}
