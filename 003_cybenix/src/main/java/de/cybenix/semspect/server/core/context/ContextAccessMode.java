/*
 * Maps each context access mode to the transaction type it opens with; READ_WRITE and
 * SERVER_TRANSACTION_WRITE share TransactionType.READ_WRITE, and AbstractContext tells them apart
 * by the mode alone, giving the latter the exclusive lock and the right to drop the context.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.utils.transaction.TransactionType;

public enum ContextAccessMode
{
	READ(TransactionType.READ),
	READ_WRITE(TransactionType.READ_WRITE),
	SERVER_TRANSACTION_WRITE(TransactionType.READ_WRITE);

	final TransactionType transactionType;

	ContextAccessMode(TransactionType transactionType)
	{
		this.transactionType = transactionType;
	}

	public TransactionType getTransactionType()
	{
		return this.transactionType;
	}
}
