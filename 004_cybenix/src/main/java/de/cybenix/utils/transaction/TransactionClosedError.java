package de.cybenix.utils.transaction;

/**
 * Error thrown when a transaction is used after its final close.
 */
public class TransactionClosedError extends Error {
	public TransactionClosedError() {
		super("Transaction was already closed.");
	}
}
