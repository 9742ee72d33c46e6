/*
 * A transaction's type and outcome, with commit, rollback and close for try-with-resources.
 */
package de.cybenix.utils.transaction;

public interface TransactionHandle extends AutoCloseable {

    TransactionType getType();

    TransactionState getState();

    void commit();

    void rollback();
}
