/*
 * Contract for a context reached through transactions: startTransaction opens one with an access
 * mode, a version-update rule and a route, and the other methods act within the current
 * transaction.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.action.ActionContext;
import de.cybenix.semspect.server.core.request.BackendDataVersionUpdate;
import de.cybenix.utils.common.transaction.TransactionSource;

public interface TransactionalContext extends TransactionSource<ContextTransaction>
{
	ServerContext openContext();

	void beginRead();

	void beginWrite();

	void dropContext();

	boolean hasChanges();

	ActionContext getActionContext();

	ContextTransactionInfo startTransaction(ContextAccessMode transactionMode, BackendDataVersionUpdate versionUpdate, Route route);
}
