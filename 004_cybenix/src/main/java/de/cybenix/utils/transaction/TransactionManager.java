/*
 * Starts and ends per-thread transactions that are guarded by one shared read-write lock. The
 * outermost begin takes the read or write lock for its type, creates the transaction through the
 * factory and stores it in a thread-local. Nested begins on the same thread reuse that transaction
 * and raise its count. When the last close reaches endTransaction, the subclass's commit or
 * rollback runs, and then the thread-local is cleared and the lock released. Subclasses use
 * requireType to get the current transaction after it has been checked for usability and type.
 */
package de.cybenix.utils.transaction;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TransactionManager<T extends AbstractTransaction> implements TransactionStarter<T> {

    private static final Logger log = Logger.getLogger(TransactionManager.class.getCanonicalName());

    private final TransactionFactory<T> factory;
    private final ThreadLocal<T> currentTransaction;
    private final ReadWriteLock lock;

    protected TransactionManager(TransactionFactory<T> factory) {
        this(factory,new ThreadLocal<>(),new ReentrantReadWriteLock());
    }

    protected TransactionManager(TransactionFactory<T> factory, ReentrantReadWriteLock lock) {
        this(factory,new ThreadLocal<>(),lock);
    }

    TransactionManager(TransactionFactory<T> factory, ThreadLocal<T> currentTransaction, ReadWriteLock lock) {
        this.factory = factory;
        this.currentTransaction = currentTransaction;
        this.lock = lock;
    }

    public T begin(TransactionType type, TransactionProperty... properties) {

        log.log(Level.FINE,"Starting transaction of type {0}",type);

        T t = currentTransaction.get();
        if(t == null) {
            log.fine("No transaction found. Creating new transaction");
            // The lock is taken before the transaction exists, so a READ_WRITE begin waits until
            // no other thread holds the read or write lock.
            acquireLock(type);
            try {
                t = factory.create(this, type, properties);
                currentTransaction.set(t);
            } catch(Throwable e) {
                // If creation fails, the lock taken above is released, so it is not left held with
                // no transaction to release it.
                releaseLock(type);
                throw e;
            }
        } else {
            log.fine("Transaction is nested");
            // A nested begin never promotes: a READ_WRITE request inside a READ transaction fails
            // here instead of taking the write lock.
            if(! t.isSufficient(type)) {
                throw new NestedTypeError();
            }
            t.enter();
        }
        return t;
    }

    private void acquireLock(TransactionType type) {
        switch (type) {
            case READ_WRITE:
                lock.writeLock().lock();
                break;
            case READ:
                lock.readLock().lock();
                break;
            default:
                throw new Error("Unknown lock type "+type);
        }
    }

    private void releaseLock(TransactionType type){
        switch (type) {
            case READ_WRITE:
                lock.writeLock().unlock();
                break;
            case READ:
                lock.readLock().unlock();
                break;
            default:
                throw new Error("Unknown lock type "+type);
        }
    }

    protected T requireType(TransactionType type) {
        T t = getCurrentTransaction();
        // Rejects a transaction that is marked for rollback or already closed before checking its
        // type.
        t.checkUsable();
        if(t.isSufficient(type)) {
            log.fine("Transaction's type is sufficient. Nothing to do");
            return t;
        } else {
            throw new TypeMismatchError(type,t.getType());
        }
    }

    protected T getCurrentTransaction() {
        T t = currentTransaction.get();
        if( t == null) {
            throw new NoTransactionError();
        }
        return t;
    }

    abstract protected void rollback(AbstractTransaction status);

    abstract protected void commit(AbstractTransaction status);

    void endTransaction(AbstractTransaction transaction) {
        try {
            if(transaction.getStatus() == TransactionStatus.COMMITTED) {
                commit(transaction);
            }
            if(transaction.getStatus() == TransactionStatus.ROLLBACK) {
                rollback(transaction);
            }
            if(transaction.getStatus() == TransactionStatus.NOT_SET) {
                throw new OutcomeNotSetError();
            }
            if(transaction.getStatus() == TransactionStatus.CLOSED) {
                log.log(Level.FINE,"Transaction already closed ... nothing to do.");
            }
        } finally {
            // These steps run even when OutcomeNotSetError or the subclass's commit or rollback
            // throws, so the thread-local is cleared and the lock released in either case. A
            // failure in either step is only logged.
            try {
                currentTransaction.remove();
            } catch (Throwable t) {
                log.log(Level.SEVERE,"Not able to remove the transaction",t);
            }
            try {
                releaseLock(transaction.getType());
            } catch (Throwable t) {
                log.log(Level.SEVERE,"Not able to unlock",t);
            }
        }
    }

    @Override
    public T startWith(TransactionType type, TransactionProperty[] properties) {
        return begin(type,properties);
    }
}
