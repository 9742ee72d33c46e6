/*
 * Unchecked exception with no message or cause of its own.
 */
package de.cybenix.utils.transaction;

public class TransactionRuntimeException extends RuntimeException {
}
