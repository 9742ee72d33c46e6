/*
 * Base transaction for server contexts whose route is kept among its attributes.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.error.ServerStateException;
import de.cybenix.utils.common.transaction.Transaction;
import de.cybenix.utils.common.transaction.TransactionAttribute;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.common.transaction.TransactionalResource;

public abstract class ContextTransaction extends Transaction
	implements ContextTransactionInfo
{

    public ContextTransaction(final TransactionalResource<?> initial, final TransactionType transactionType,
    	TransactionAttribute... attributes)
    {
		super(initial, transactionType, attributes);
    }

	@Override
    public Route getRoute()
    {
		// Reads the route under "RouteName", the same key ValidatingTransactionFactory checks at
		// creation; a transaction without it fails with ServerStateException.
		return this.getAttribute("RouteName", Route.class)
            .orElseThrow(ServerStateException::new);
    }
}
