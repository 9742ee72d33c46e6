/*
 * Outcome states: committed, marked for rollback, no outcome yet, or closed.
 */
package de.cybenix.utils.transaction;

public enum TransactionStatus {
    COMMITTED, ROLLBACK, NOT_SET, CLOSED
}
