/*
 * Transaction contract. Its close narrows AutoCloseable's close so that it declares no checked
 * exception, which suits try-with-resources.
 */
package de.cybenix.utils.transaction;

public interface Transaction extends AutoCloseable {
    TransactionType getType();
    TransactionStatus getStatus();
    void commit();
    void rollback();
    @Override
    void close();
}
