/*
 * Unchecked exception for using a transaction that is already marked for rollback.
 */
package de.cybenix.utils.transaction;

public class RollbackOnlyException extends RuntimeException {
	public RollbackOnlyException() {
		super("Transaction was already marked for rollback.");
	}
}
