/*
 * Hands out one transaction per thread, guarded by a shared read/write lock. begin2 takes the read
 * lock for READ or the write lock for READ_WRITE, creates the transaction through the factory and
 * stores it in a thread-local. A nested begin on the same thread reuses the stored transaction and
 * raises its reference count. When the last close calls end, the recorded outcome goes to onCommit
 * or onRollback, and then the thread-local is cleared and the lock released whatever happened.
 * Subclasses supply the commit and rollback actions and use ensureType and getCurrent to require
 * an open transaction of a sufficient type.
 */
package de.cybenix.utils.transaction;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TransactionManager<T extends Transaction2> implements Registry {

    private static final Logger logger = Logger.getLogger(TransactionManager.class.getCanonicalName());

    private final TransactionFactory<T> factory;
    /**
     * Holds the calling thread's transaction, so nesting is tracked per thread and other threads
     * start their own.
     */
    private final ThreadLocal<T> current;

    private final ReadWriteLock lock;

    protected TransactionManager(TransactionFactory<T> factory) {
        this(factory, new ThreadLocal<T>(), new ReentrantReadWriteLock());
    }

    protected TransactionManager(TransactionFactory<T> factory, ReentrantReadWriteLock lock) {
        this(factory, new ThreadLocal<T>(), lock);
    }

    /**
     * Package-private so callers in this package can supply their own thread-local and lock.
     */
    TransactionManager(TransactionFactory<T> factory, ThreadLocal<T> current, ReadWriteLock lock) {
        this.factory = factory;
        this.current = current;
        this.lock = lock;
    }

    /**
     * Starts a new transaction. If there is a transaction already started on this thread,
     * it is reused and its reference count incremented.
     */
    public T begin2(TransactionType type, Attribute2... attributes) {
        logger.log(Level.FINE, "Starting transaction of type {0}", type);

        Transaction2 transaction = current.get();
        if (transaction == null) {
            logger.fine("No transaction found. Creating new transaction");

            // The lock is taken before the factory runs; if creation fails, the lock is released
            // and the error rethrown, leaving nothing stored for the thread.
            acquireLock(type);
            try {
                transaction = factory.create(this, type, attributes);
                current.set((T) transaction);
            } catch (Throwable e) {
                releaseLock(type);
                throw e;
            }
        } else {
            logger.fine("Transaction is nested");
            // A nested begin takes no further lock: READ inside READ_WRITE reuses the write-locked
            // transaction, while READ_WRITE inside READ throws before retain, so the count stays
            // unchanged.
            if (transaction.isSufficient(type)) {
                //nothing to do.
            } else {
                // X requested but has S
                throw new IncompatibleTransactionException();
            }
            transaction.retain();
        }
        return (T) transaction;
    }

    private void acquireLock(TransactionType type) {
        switch (type) {
            case READ:
                lock.readLock().lock();
                break;
            case READ_WRITE:
                lock.writeLock().lock();
                break;
            default:
                // Only READ and READ_WRITE map to a lock; any other type fails hard.
                throw new Error("Unknown lock type " + type);
        }
    }

    private void releaseLock(TransactionType type) {
        switch (type) {
            case READ:
                lock.readLock().unlock();
                break;
            case READ_WRITE:
                lock.writeLock().unlock();
                break;
            default:
                throw new Error("Unknown lock type " + type);
        }
    }

    protected T ensureType(TransactionType type) {
        Transaction2 transaction = getCurrent();
        // Rolled-back or closed transactions are rejected before the type check.
        transaction.checkOpen();
        if (transaction.isSufficient(type)) {
            logger.fine("Transaction's type is sufficient. Nothing to do");
            return (T) transaction;
        } else {
            throw new InsufficientTransactionTypeException(type, transaction.getType());
        }
    }

    protected T getCurrent() {
        Transaction2 transaction = current.get();
        if (transaction == null) {
            throw new NoTransactionException();
        } else {
            return (T) transaction;
        }
    }

    /**
     * Called once the count reaches zero; a NOT_SET state throws UncommittedTransactionException,
     * but the finally block still clears the thread-local and releases the lock.
     */
    void end(Transaction2 transaction) {
        try {
            // commit if expected
            if (transaction.getState() == TransactionState.COMMITTED) {
                onCommit(transaction);
            }

            if (transaction.getState() == TransactionState.ROLLBACK) {
                onRollback(transaction);
            }

            if (transaction.getState() == TransactionState.NOT_SET) {
                // cannot tell if a transaction was commited or not
                throw new UncommittedTransactionException();
            }

            if (transaction.getState() == TransactionState.CLOSED) {
                // no op
                logger.log(Level.FINE, "Transaction already closed ... nothing to do.");
            }
        } finally {
            try {
                // Each cleanup step is wrapped on its own, so a failure clearing the thread-local
                // still lets the unlock run; both failures are only logged.
                current.remove();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Not able to remove the transaction", e);
            }
            try {
                // The lock chosen depends on the transaction's type as it stands at this point.
                releaseLock(transaction.getType());
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Not able to unlock", e);
            }
        }
    }

    protected abstract void onRollback(Transaction2 transaction);

    protected abstract void onCommit(Transaction2 transaction);

    @Override
    public TransactionHandle beginTransaction(TransactionType type, Attribute2[] attributes) {
        // Registry entry point; delegates to begin2 and returns the result as a TransactionHandle.
        return begin2(type, attributes);
    }
}
