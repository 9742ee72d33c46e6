/*
 * A transaction that also carries one object fixed at construction, returned by getObject, beside
 * the type and attributes kept by the base class.
 */
package de.cybenix.utils.transaction;

public class ObjectTransaction<O> extends Transaction2 {

    private final O object;

    public ObjectTransaction(O object, TransactionManager<?> manager, TransactionType type, Attribute2... attributes) {
        super(manager, type, attributes);
        this.object = object;
    }

    public O getObject() {
        return object;
    }
}
