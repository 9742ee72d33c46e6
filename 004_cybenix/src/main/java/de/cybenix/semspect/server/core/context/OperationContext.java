/*
 * Operation context that begins, commits and shuts down, reports whether it is active, and opens
 * transactions for a given access mode, backend data version action and route.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.request.BackendDataVersionAction;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.utils.transaction.TransactionStarter;

public interface OperationContext extends TransactionStarter<Transaction>
{
    RequestContext getRequestContext();

    void begin();

    void commit();

    void shutdown();

    boolean isActive();

    ActionFactory getActionFactory();

    Transaction open(AccessMode mode, BackendDataVersionAction versionAction, RouteName routeName);
}
