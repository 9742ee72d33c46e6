package de.cybenix.semspect.server.core.cache;

import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

public class CacheTransaction extends AbstractTransaction {
	
	/**
	 * Starts false and is only ever set, never cleared, for the life of the transaction.
	 */
	private boolean modified = false;

	public CacheTransaction (TransactionManager<?> owner, TransactionType type) {
		super(owner, type);
	}
	
	/**
	 * Package-private, so only stores in this package can mark a transaction as modified.
	 */
	void markModified () {
		this.modified = true;
	}
	
	/** 
	 * States whether this transaction has modified the content of the accessed store.
	 * When no modification has been done, nothing needs to be written upon committing this transaction.
	 */
	public boolean isModified () {
		return this.modified;
	}
	
}
