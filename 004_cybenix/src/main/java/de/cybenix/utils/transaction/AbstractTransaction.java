/*
 * Base transaction that counts nested uses, tracks its outcome and can be widened from read to
 * read-write. The manager creates it with a count of one, and each nested begin calls enter. Each
 * close lowers the count, and only the close that reaches zero passes the transaction to the
 * manager's endTransaction and marks it closed. Commit takes effect only while no outcome is set,
 * so an earlier rollback wins over a later commit.
 */
package de.cybenix.utils.transaction;

import de.cybenix.utils.collect.CollectionUtils;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public abstract class AbstractTransaction implements Transaction {

    private static final Logger log = Logger.getLogger(AbstractTransaction.class.getCanonicalName());
    private final TransactionManager<?> manager;
    private TransactionType type;
    /**
     * Starts at one for the begin that created the transaction, and the transaction ends when the
     * count falls back to zero.
     */
    private final AtomicInteger refCount = new AtomicInteger(1);
    private TransactionStatus status = TransactionStatus.NOT_SET;
    private final Set<TransactionProperty> properties;

    public AbstractTransaction(TransactionManager<?> manager, TransactionType type, TransactionProperty... properties) {
        this.manager = manager;
        this.type = type;
        this.properties = CollectionUtils.hashSetOf(properties);
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public void close(){
        if(refCount.decrementAndGet() == 0){
            log.fine("Closing transaction");
            manager.endTransaction(this);
            // Set after endTransaction, so the manager still sees COMMITTED, ROLLBACK or NOT_SET
            // when it decides the outcome.
            status = TransactionStatus.CLOSED;
        }
    }

    public void enter(){
        refCount.incrementAndGet();
    }

    public void promote(TransactionType type){
        if( isSufficient(type) ){
            log.fine("Promotion not neccessary.");
        }else{
            log.fine("Promotion neccessary.");
            this.type = type;
        }
    }

    boolean isSufficient(TransactionType requested) {
        // Only a read-write request against a read transaction is insufficient. For example, READ
        // requested on a READ_WRITE transaction returns true.
        return ! (requested == TransactionType.READ_WRITE && type == TransactionType.READ);
    }

    @Override
    public TransactionStatus getStatus(){
        return status;
    }

    @Override
    public void commit() {
        if(status == TransactionStatus.NOT_SET) {
            status = TransactionStatus.COMMITTED;
        }
    }

    @Override
    public void rollback() {
        status = TransactionStatus.ROLLBACK;
    }

    void checkUsable() {
        if(status == TransactionStatus.ROLLBACK) {
            throw new RollbackOnlyException();
        }
        if(status == TransactionStatus.CLOSED) {
            throw new TransactionClosedError();
        }
    }

    public Set<TransactionProperty> getProperties() {
        return properties;
    }

    public <T> Optional<T> findProperty(String key, Class<T> type) {
        return TransactionProperty.findProperty(key,type,getProperties());
    }
}
