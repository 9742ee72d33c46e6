/*
 * Ready-made callbacks. One commits a transaction, and the other two set an outcome and then
 * rethrow the given runtime exception. A commit after a rollback leaves an AbstractTransaction
 * rolled back, because its commit applies only when no outcome is set.
 */
package de.cybenix.utils.transaction;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TransactionCallbacks {
    public static <T extends Transaction> Consumer<T> commitAction() {
        return Transaction::commit;
    }

    public static <T extends Transaction,EX extends RuntimeException> BiConsumer<T,EX> rollbackOnError() {
        return (transaction, ex) -> {
            transaction.rollback();
            throw ex;
        };
    }

    public static <T extends Transaction,EX extends RuntimeException> BiConsumer<T,EX> commitOnError() {
        return (transaction, ex) -> {
            transaction.commit();
            throw ex;
        };
    }
}
