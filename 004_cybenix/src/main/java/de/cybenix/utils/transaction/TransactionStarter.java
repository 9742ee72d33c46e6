/*
 * Starts transactions. Start is startWith called with an empty properties array.
 */
package de.cybenix.utils.transaction;

public interface TransactionStarter<T extends Transaction> {

    default T start(TransactionType type) {
        return startWith(type);
    }

    T startWith(TransactionType type, TransactionProperty... properties);
}
