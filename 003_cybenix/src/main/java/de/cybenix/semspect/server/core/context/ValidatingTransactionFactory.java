/*
 * Wraps another TransactionFactory and, for each transaction it creates, calls
 * TransactionAttribute.hasAttribute for the version-update mode, the opening backend version and
 * the route before delegating.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.request.BackendDataVersionUpdate;
import de.cybenix.utils.common.transaction.Transaction;
import de.cybenix.utils.common.transaction.TransactionAttribute;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.common.transaction.TransactionalResource;

/**
 * {@link TransactionFactory} that checks the attributes of each new transaction for the required entries
 * before it delegates the creation.
 */
class ValidatingTransactionFactory extends TransactionFactory
{
	final TransactionFactory delegate;

	ValidatingTransactionFactory(final TransactionFactory delegate)
	{
		this.delegate = delegate;
	}

	public ContextTransaction begin(TransactionalResource<ContextTransaction> context, TransactionType type,
			TransactionAttribute... attr)
	{

		TransactionAttribute.hasAttribute(BackendDataVersionUpdate.CLASS_NAME, BackendDataVersionUpdate.class, attr);
		TransactionAttribute.hasAttribute("BACKEND_DATA_VERSION_WHEN_OPENED", BackendDataVersionUpdate.class, attr);
		TransactionAttribute.hasAttribute("BACKEND_DATA_VERSION_WHEN_OPENED", BackendDataVersionUpdate.class, attr);
		TransactionAttribute.hasAttribute("RouteName", Route.class, attr);

		// The delegate's result is cast to ContextTransaction, so the wrapped factory must produce
		// that type.
		return (ContextTransaction) delegate.create(context, type, attr);
	}

	@Override
	public Transaction create(TransactionalResource context, TransactionType type, TransactionAttribute[] attr)
	{
		// Routes the inherited create through begin, so transactions requested through either
		// method get the same attribute checks.
		return this.begin(context, type, attr);
	}
}
