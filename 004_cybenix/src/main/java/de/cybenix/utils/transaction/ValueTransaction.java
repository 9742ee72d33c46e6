/*
 * Transaction that also carries one fixed value of type O, set at construction alongside the base
 * transaction state.
 */
package de.cybenix.utils.transaction;

public class ValueTransaction<O> extends AbstractTransaction {

    private final O value;

    public ValueTransaction(O value, TransactionManager<?> manager, TransactionType type, TransactionProperty... properties) {
        super(manager,type,properties);
        this.value = value;
    }

    public O getValue() {
        return value;
    }
}
