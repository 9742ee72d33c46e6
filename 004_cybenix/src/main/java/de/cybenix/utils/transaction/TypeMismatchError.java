/*
 * Error that names the requested and actual transaction types when the current transaction's type
 * falls short.
 */
package de.cybenix.utils.transaction;

public class TypeMismatchError extends Error {
	public TypeMismatchError(TransactionType requested, TransactionType actual ) {
		super("Transaction type not sufficient to perform the requested operation. Requested type "+requested+". Transactions type "+actual);
	}
}
