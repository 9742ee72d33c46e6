/*
 * Reference-counted transaction shared by nested begins on one thread. The creating begin leaves
 * the count at 1, and each nested begin calls retain. Only the close that drops the count to zero
 * hands the transaction to its manager's end and then marks it CLOSED. commit and rollback only
 * record an outcome in state, and the manager acts on that outcome when the transaction ends.
 * Attributes are held in a set and looked up by name and type.
 */
package de.cybenix.utils.transaction;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public abstract class Transaction2 implements TransactionHandle {

    private static final Logger logger = Logger.getLogger(Transaction2.class.getCanonicalName());

    private final TransactionManager<?> manager;

    private TransactionType type;

    /**
     * Starts at 1 for the begin that created it; begin, nested begin, close, close moves the count
     * 1, 2, 1, 0, and only the last close ends the transaction.
     */
    private final AtomicInteger refCount = new AtomicInteger(1);

    private TransactionState state = TransactionState.NOT_SET;
    private final Set<Attribute2> attributes;

    public Transaction2(TransactionManager<?> manager, TransactionType type, Attribute2... attributes) {
        this.manager = manager;
        this.type = type;
        this.attributes = CollectionUtils.hashSetOf(attributes);
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public void close() {
        if (refCount.decrementAndGet() == 0) {
            logger.fine("Closing transaction");
            manager.end(this);
            this.state = TransactionState.CLOSED;
        }
    }

    public void retain() {
        refCount.incrementAndGet();
    }

    public void promote(TransactionType newType) {
        if (isSufficient(newType)) {
            logger.fine("Promotion not neccessary.");
        } else {
            logger.fine("Promotion neccessary.");
            // Only the recorded type changes; later isSufficient checks use the new type.
            this.type = newType;
        }
    }

    boolean isSufficient(TransactionType requested) {
        // The only failing pair is READ_WRITE requested on a READ transaction; READ on READ_WRITE,
        // READ on READ and READ_WRITE on READ_WRITE all pass.
        return !(requested == TransactionType.READ_WRITE && type == TransactionType.READ);
    }

    @Override
    public TransactionState getState() {
        return state;
    }

    @Override
    public void commit() {
        // commit only moves out of NOT_SET, so a rollback recorded earlier stays ROLLBACK.
        if(state == TransactionState.NOT_SET){
            state = TransactionState.COMMITTED;
        }
    }

    @Override
    public void rollback() {
        // Overrides any state, including COMMITTED, so a later rollback wins over an earlier
        // commit.
        state = TransactionState.ROLLBACK;
    }

    void checkOpen() {
        // NOT_SET and COMMITTED pass; only rolled-back or closed transactions throw.
        if (state == TransactionState.ROLLBACK) {
            throw new TransactionRolledBackException();
        } else if (state == TransactionState.CLOSED) {
            throw new TransactionClosedException();
        }
    }

    public Set<Attribute2> getAttributes() {
        return attributes;
    }

    public <T> Optional<T> getAttribute(String name, Class<T> type) {
        return Attribute2.findAttribute(name, type, getAttributes());
    }
}
