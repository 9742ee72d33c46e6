/*
 * Creates the concrete transaction that the manager stores for the current thread.
 */
package de.cybenix.utils.transaction;

public abstract class TransactionFactory<T extends AbstractTransaction> {
   public abstract T create(TransactionManager<T> manager, TransactionType type, TransactionProperty... properties);
}
