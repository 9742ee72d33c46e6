/*
 * View of a context transaction that AbstractContext's commit reads: start and end backend
 * versions, whether data changed, and the route.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.utils.transaction.TransactionHandle;

public interface ContextTransactionInfo extends TransactionHandle
{
	long getStartVersion();

	long getEndVersion();

	boolean isChanged();

	Route getRoute();

	@Override
	void close();
}
