/*
 * Error thrown when the current thread has no transaction to look up.
 */
package de.cybenix.utils.transaction;

public class NoTransactionError extends Error {
	public NoTransactionError() {
		super("Not in transaction mode");
	}
}
