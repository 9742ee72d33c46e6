/*
 * Error thrown when a transaction ends with neither commit nor rollback called.
 */
package de.cybenix.utils.transaction;

public class OutcomeNotSetError extends Error {
    public OutcomeNotSetError() {
        super("Transaction outcome not set. Call commit() or rollback() before you close the transaction.");
    }
}
