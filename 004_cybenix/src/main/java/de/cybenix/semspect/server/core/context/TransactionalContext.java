package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.request.BackendDataVersionAction;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.utils.memo.LazySupplier;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableFunction;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.NamedProperty;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

import org.tinylog.Logger;

/**
 * Context that is accessed through transactions only. Each transaction carries its route, its
 * access mode and the rule for the backend data version; the request context is built once per
 * transaction from the context state. Subclasses finish their backend's own transaction in
 * {@link #commit(AbstractTransaction)} and {@link #rollback(AbstractTransaction)}.
 */
public abstract class TransactionalContext implements UserContext {

    private static final String ACCESS_MODE_PROPERTY = "CONTEXT_ACCESS_MODE";

    private final ContextState state;
    private final Manager transactions;
    private final ResettableFunction<ContextTransaction, RequestContext> requestContexts;
    private final LazySupplier<ActionFactory> actionFactory;

    protected TransactionalContext(TransactionFactory<ContextTransaction> transactionFactory,
                                   ContextState state,
                                   Function<UserContext, ActionFactory> actionFactory,
                                   ReentrantReadWriteLock lock) {
        this.state = state;
        this.transactions = new Manager(transactionFactory, lock, this);
        // Built once per transaction, so repeated getRequestContext calls within one transaction get the
        // same request context. The instance of the request is started first when none exists.
        this.requestContexts = Memoize.memoize(transaction -> {
            state.start();
            return state.execute(this, routeOf(transaction));
        });
        // The action factory is built once per context, on first use.
        this.actionFactory = Memoize.lazy(() -> actionFactory.apply(this));
    }

    /**
     * The request context of the current transaction; a read transaction suffices. The first call
     * of a transaction starts the instance of the request if none exists yet.
     */
    @Override
    public RequestContext getRequestContext() {
        return requestContexts.apply(transactions.require(TransactionType.READ));
    }

    /**
     * Switches to writing: the request contexts built so far are dropped and the instance of the
     * request is stopped, so the next access builds it afresh.
     */
    @Override
    public void begin() {
        transactions.require(TransactionType.READ_WRITE);
        requestContexts.reset();
        state.stop();
    }

    /**
     * Starts the instance of the request again after {@link #begin()} stopped it.
     */
    @Override
    public void commit() {
        transactions.require(TransactionType.READ_WRITE);
        state.start();
    }

    /**
     * Drops all instances. Only a transaction opened with SERVER_TRANSACTION_WRITE may do so.
     */
    @Override
    public void shutdown() {
        final AccessMode mode = transactions.require(TransactionType.READ_WRITE)
                .findProperty(ACCESS_MODE_PROPERTY, AccessMode.class)
                .orElseThrow(ServerError::new);

        if (mode != AccessMode.SERVER_TRANSACTION_WRITE) {
            throw new ServerError("Transaction type not sufficient to drop context");
        }
        requestContexts.reset();
        state.shutdown();
    }

    /**
     * Whether the instance of the request exists.
     */
    @Override
    public boolean isActive() {
        transactions.require(TransactionType.READ);
        return state.findContext().isPresent();
    }

    @Override
    public ActionFactory getActionFactory() {
        return actionFactory.get();
    }

    /**
     * Opens (or joins) the transaction of the current thread with the lock of the access mode. The
     * route, the access mode and the data version rule travel as its properties.
     */
    @Override
    public Transaction open(AccessMode mode, BackendDataVersionAction versionAction, RouteName routeName) {
        return transactions.begin(mode.getLock(),
                versionAction.toKey(),
                routeName,
                NamedProperty.of(ACCESS_MODE_PROPERTY, mode));
    }

    /**
     * Always throws. Transactions must go through {@link #open} so the route, access mode and
     * version rule are set.
     */
    @Override
    public Transaction startWith(TransactionType type, TransactionProperty... properties) {
        throw new ServerError("Do not call this method. Call open with a BackendDataVersionAction instead.");
    }

    /**
     * A changed transaction must carry INITIALIZE or INCREMENT; DO_NOT_UPDATE or a missing rule
     * throws. INITIALIZE first sets the revisions to the backend's version at the start, then both
     * advance by the changes.
     */
    protected void commit(AbstractTransaction committed) {
        final ContextTransaction transaction = (ContextTransaction) committed;
        try {
            if (transaction.hasChanges()) {
                final BackendDataVersionAction update = transaction
                        .findProperty(BackendDataVersionAction.SIMPLE_CLASS_NAME, BackendDataVersionAction.class)
                        .orElseThrow(ServerError::new);
                final RevisionTracker revisions = requestContexts.apply(transaction).revisionTracker();

                if (update == BackendDataVersionAction.DO_NOT_UPDATE_BACKEND_DATA_VERSION) {
                    throw new ServerError("Transaction changed data but is not allowed to do so.");
                } else if (update == BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION) {
                    Logger.debug("Initializing backend version {}", transaction.getBaseCount());
                    revisions.setLocalRevision(transaction.getBaseCount());
                } else {
                    Logger.debug("Updating backend data version");
                }
                Logger.debug("Changes were applied to context transaction. Increment version: {}", transaction.getChangeCount());
                revisions.advanceSharedRevision(transaction.getChangeCount());
            } else {
                Logger.debug("No changes applied during transaction.");
            }
        } finally {
            requestContexts.reset();
        }
    }

    protected void rollback(AbstractTransaction transaction) {
        requestContexts.reset();
    }

    private static RouteName routeOf(ContextTransaction transaction) {
        // The route travels as a transaction property; a transaction opened without it throws.
        return transaction.findProperty(RouteName.ROUTE_NAME_KEY, RouteName.class).orElseThrow(ServerError::new);
    }

    /**
     * Binds one transaction per thread and hands its ends to the context.
     */
    private static final class Manager extends TransactionManager<ContextTransaction> {
        private final TransactionalContext context;

        Manager(TransactionFactory<ContextTransaction> factory, ReentrantReadWriteLock lock, TransactionalContext context) {
            super(factory, lock);
            this.context = context;
        }

        ContextTransaction require(TransactionType type) {
            return requireType(type);
        }

        @Override
        protected void rollback(AbstractTransaction status) {
            context.rollback(status);
        }

        @Override
        protected void commit(AbstractTransaction status) {
            context.commit(status);
        }
    }
}
