/*
 * Supplies entry stores' transaction manager with CacheTransaction objects, so each transaction
 * carries its own modified flag.
 */
package de.cybenix.semspect.server.core.cache;

import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

/** Creates {@link CacheTransaction}s for entry stores. */
class CacheTransactionFactory extends TransactionFactory<CacheTransaction> {

	@Override
	public CacheTransaction create (TransactionManager<CacheTransaction> owner,
			TransactionType type, TransactionProperty... properties) {
		// Extra properties are ignored; only the owner and the type reach the transaction.
		return new CacheTransaction(owner, type);
	}

}
