package de.cybenix.utils.transaction;

/**
 * A transaction carrying one object fixed at construction.
 */
public class ObjectTransaction<O> extends AbstractTransaction {

    private final O object;

    public ObjectTransaction(O object, TransactionManager<?> manager, TransactionType type, TransactionProperty... attributes) {
        super(manager, type, attributes);
        this.object = object;
    }

    public O getObject() {
        return object;
    }
}
