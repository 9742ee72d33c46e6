/*
 * Guards a server context with transactions that each carry a route, an access mode and the
 * backend data version seen at start. startTransaction takes a read or write side of a JVM-wide
 * lock, builds those attributes and opens the transaction through the superclass; onCommit or
 * onRollback later releases the same side, chosen from the stored access mode. Within a
 * transaction, openContext builds the ServerContext once and caches it, and beginWrite throws that
 * cache away. When a changed transaction commits, its BackendDataVersionUpdate attribute decides
 * whether the version is persisted and incremented through the context's change source or the
 * commit fails. The inherited open and begin methods are redirected to methods that throw.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.action.ActionContext;
import de.cybenix.semspect.server.core.error.ServerStateException;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.request.BackendDataVersionUpdate;
import de.cybenix.utils.memo.MemoizedFunction;
import de.cybenix.utils.common.memo.MemoizedValue;
import de.cybenix.utils.common.memo.Memoizer;
import de.cybenix.utils.common.transaction.Transaction;
import de.cybenix.utils.common.transaction.TransactionAttribute;
import de.cybenix.utils.common.transaction.TransactionAttributes;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionHandle;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.common.transaction.TransactionalResource;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

import org.tinylog.Logger;

/**
 * Context that is accessed through transactions only. Each transaction carries its {@link Route}, its
 * {@link ContextAccessMode} and the backend data version at the time it was opened.
 * Transactions of type SERVER_TRANSACTION_WRITE hold a shared write lock, all others the read lock.
 */
public abstract class AbstractContext extends TransactionalResource implements
	TransactionalContext
{
	/**
	 * Attribute key under which startTransaction stores the version read from the existing
	 * context's repository counter.
	 */
	private final static String BACKEND_VERSION_ATTRIBUTE = "BACKEND_DATA_VERSION_WHEN_OPENED";
	/**
	 * Attribute key for the ContextAccessMode; releaseLock and dropContext read it back, so it
	 * must be set on every transaction this class opens.
	 */
	private final static String TRANSACTION_TYPE_ATTRIBUTE = "CONTEXT_TRANSACTION_TYPE";
	/**
	 * Static, so one lock is shared by every AbstractContext instance in the class loader,
	 * separate from the lock handed to the superclass; a SERVER_TRANSACTION_WRITE transaction
	 * excludes every other startTransaction caller on any instance while it runs.
	 */
	private final static ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();
	private final ServerContextFactory factory;
	/**
	 * Caches one ServerContext per transaction object, built from the factory and that
	 * transaction's route; beginWrite clears it.
	 */
	private final MemoizedFunction<ContextTransaction, ServerContext> serverContext;
	/**
	 * Built lazily from the constructor's function on the first getActionContext call and reused
	 * afterwards.
	 */
	private final MemoizedValue<ActionContext> actionFactory;

	protected AbstractContext(final TransactionFactory<ContextTransaction> transactionFactory, final ServerContextFactory contextFactory,
			Function<TransactionalContext, ActionContext> function, final ReentrantReadWriteLock lock)
	{
		// Wraps the given factory so each transaction created for this resource passes through the
		// attribute checks of ValidatingTransactionFactory first.
		super(new ValidatingTransactionFactory(transactionFactory), lock);
		this.factory = contextFactory;
		// The lambda captures this, so each created context is bound to this resource and to the
		// route of the transaction it is looked up with.
		this.serverContext = Memoizer.forFunction(transaction -> contextFactory.create(this, transaction.getRoute()));
		this.actionFactory = Memoizer.forSupplier(() -> function.apply(this));
	}


	/**
	 * Returns the server context of the current read transaction; it is created once per transaction.
	 */
	public ServerContext openContext()
	{
		final ContextTransaction transaction = (ContextTransaction) this.ensureType(TransactionType.READ);

		// A second call within the same transaction returns the cached context; a new transaction
		// gets a newly built one.
		return this.serverContext.apply(transaction);
	}

	public void beginRead()
	{
		this.ensureType(TransactionType.READ);
	}

	public void beginWrite()
	{
		this.ensureType(TransactionType.READ_WRITE);

		// Clears the cache and invalidates the factory, so the next openContext builds a new
		// ServerContext instead of returning one cached before the write began.
		this.serverContext.clear();
		this.factory.invalidate();
	}

	public void dropContext()
	{
		// A transaction without the access mode attribute fails with ServerStateException; only
		// SERVER_TRANSACTION_WRITE passes, and READ_WRITE is rejected below even though both map
		// to TransactionType.READ_WRITE.
		final ContextAccessMode transaction = ((ContextTransaction) this.ensureType(TransactionType.READ_WRITE))
			.getAttribute(TRANSACTION_TYPE_ATTRIBUTE, ContextAccessMode.class)
			.orElseThrow(ServerStateException::new);

		if (transaction != ContextAccessMode.SERVER_TRANSACTION_WRITE)
		{
			throw new ServerStateException("Transaction type not sufficient to drop context");
		}

		this.factory.drop();
	}

	public boolean hasChanges()
	{
		this.ensureType(TransactionType.READ_WRITE);

		return this.factory.hasChanges();
	}

	public ContextTransaction acquireLock(TransactionType type)
	{
		// Direct locking is blocked; transactions must come from startTransaction so they carry
		// the attributes that commit and rollback rely on.
		throw new ServerStateException(" Do not call this method. Call begin-with TransactionBackendDataVersionUpdateBehavior instead.");
	}

	public ContextTransaction acquireLockWith(TransactionType type, TransactionAttribute... attributes)
	{
		throw new ServerStateException(" Do not call this method. Call begin-with TransactionBackendDataVersionUpdateBehavior instead.");
	}

	public ContextTransactionInfo startTransaction(final ContextAccessMode transactionMode,
		final BackendDataVersionUpdate versionUpdate, final Route route)
	{
		// The lock is taken before the transaction exists and stays held after this method
		// returns; onCommit or onRollback releases it through releaseLock. Because
		// ReentrantReadWriteLock lets only the holding thread unlock, commit or rollback must run
		// on the thread that called this method.
		if(transactionMode == ContextAccessMode.SERVER_TRANSACTION_WRITE)
		{
			LOCK.writeLock().lock();
		}
		else
		{
			LOCK.readLock().lock();
		}
		try
		{
		// With no existing context the version is ModelFactory.NO_VERSION; an existing context
		// whose counter has no version throws ServerStateException, which the catch below turns
		// into a lock release and rethrow.
		final DataVersionId version = this.factory.getExistingContext()
			.map(context -> ModelFactory.versionOf(context.getRepositoryService().getVersion().orElseThrow(ServerStateException::new)))
			.orElse(ModelFactory.NO_VERSION);

		// These keys must match what is read back later: the update mode in versionUpdateOf, the
		// access mode in releaseLock and dropContext, and the route in
		// ContextTransaction.getRoute.
		TransactionAttribute[] attributes = new TransactionAttribute[] {versionUpdate.asAttribute(),
			route,
			TransactionAttributes.of(AbstractContext.BACKEND_VERSION_ATTRIBUTE, version),
			TransactionAttributes.of(TRANSACTION_TYPE_ATTRIBUTE, transactionMode)};

		// Calls super explicitly because this class's own openTransaction is routed to
		// acquireLockWith, which throws.
		return (ContextTransactionInfo) super.openTransaction(transactionMode.getLockMode(), attributes);
		}
		catch (final RuntimeException | Error e)
		{
			// When building the attributes or opening the transaction fails, no commit or rollback
			// will follow, so the side of the lock taken above is released here before the error
			// is rethrown.
			if(transactionMode == ContextAccessMode.SERVER_TRANSACTION_WRITE)
			{
				LOCK.writeLock().unlock();
			}
			else
			{
				LOCK.readLock().unlock();
			}
			throw e;
		}
	}

	public ActionContext getActionContext()
	{
		return this.actionFactory.get();
	}


	@Override
	protected void onRollback(Transaction transaction)
	{
		// Rollback writes no version; it only releases the lock taken in startTransaction.
		releaseLock(transaction);
	}

	@Override
	protected void onCommit(Transaction committed)
	{
		final ContextTransactionInfo transaction = (ContextTransactionInfo) committed;
		// The finally block releases the lock even when a changed transaction has no usable update
		// mode and this method throws.
		try
		{
			if (transaction.isChanged())
			{
				// Example: a changed transaction opened with INCREMENT_BACKEND_DATA_VERSION and
				// start version 5 ends in incrementVersion(5); with
				// INITIALIZE_BACKEND_DATA_VERSION and end version 7 it first calls
				// persistVersion(7) and then incrementVersion(5).
				final BackendDataVersionUpdate update = versionUpdateOf(committed);

				final long backendDataVersion;

				// This mode forbids data changes, so a changed transaction carrying it fails at
				// commit.
				if (update == BackendDataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION)
				{
					throw new ServerStateException("Transaction changed data but is not allowed to do so.");
				}
				else if (update == BackendDataVersionUpdate.INITIALIZE_BACKEND_DATA_VERSION)
				{
					Logger.debug("Initializing backend version");

					persistVersion(transaction.getEndVersion());
					backendDataVersion = transaction.getStartVersion();
				}
				else if (update == BackendDataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION)
				{
					Logger.debug("updating backend data version");
					backendDataVersion = transaction.getStartVersion();
				}
				else
				{
					throw new ServerStateException("TransactionBackendDataVersionUpdateBehavior missing!");
				}
				incrementVersion(backendDataVersion);
			}
			else
			{
				Logger.debug("No changes applied during transaction.");
			}

		}
		finally
		{
			releaseLock(committed);
		}
	}

	private void releaseLock(Transaction transaction)
	{
		// The access mode stored at start picks the side of LOCK to release, mirroring the branch
		// in startTransaction.
		final ContextAccessMode accessMode = transaction.getAttribute(TRANSACTION_TYPE_ATTRIBUTE, ContextAccessMode.class)
			.orElseThrow(ServerStateException::new);

		if (accessMode == ContextAccessMode.SERVER_TRANSACTION_WRITE)
		{
			LOCK.writeLock().unlock();
		}
		else
		{
			LOCK.readLock().unlock();
		}
	}

	private BackendDataVersionUpdate versionUpdateOf(final Transaction transaction)
	{
		// A transaction without the update mode attribute fails with ServerStateException.
		return transaction.getAttribute(BackendDataVersionUpdate.CLASS_NAME, BackendDataVersionUpdate.class)
			.orElseThrow(ServerStateException::new);
	}

	private void persistVersion(long version)
	{
		Logger.debug("Changes were applied to context transaction. Persisting backendDataVersion version: {}",
			version);

		// Uses the ServerContext cached for the current transaction through openContext, building
		// it if none is cached yet.
		this.openContext().getChangeSource().persistVersion(version);
	}

	private void incrementVersion(long version)
	{
		Logger.debug("Changes were applied to context transaction. Increment version: {}", version);
		this.openContext().getChangeSource().incrementVersion(version);
	}

	/*
	 * The following methods are present in {@link TransactionalResource} but should no longer be used with {@link AbstractContext}
	 */
	@Override
	public Transaction openTransaction(TransactionType mode, TransactionAttribute[] attributes)
	{
		// Inherited entry point redirected to acquireLockWith, which throws ServerStateException
		// in this class; use startTransaction instead.
		return this.acquireLockWith(mode, attributes);
	}

	@Override
	public TransactionHandle beginTransaction(TransactionType mode, TransactionAttribute[] attributes)
	{
		// Redirected the same way as openTransaction.
		return this.acquireLockWith(mode, attributes);
	}

	@Override
	public TransactionHandle begin(TransactionType mode)
	{
		// Redirected to acquireLock, which throws ServerStateException in this class.
		return this.acquireLock(mode);
	}

}
