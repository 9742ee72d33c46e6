/*
 * Ready-made lambdas for transaction handling: one commits a handle, and the other two record an
 * outcome on the handle and then rethrow the given exception so callers still see the failure.
 */
package de.cybenix.utils.transaction;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TransactionCallbacks {

    public static <T extends TransactionHandle> Consumer<T> commitAction() {
        return TransactionHandle::commit;
    }

    public static <T extends TransactionHandle, EX extends RuntimeException> BiConsumer<T, EX> rollbackOnError() {
        return (transaction, e) -> {
            // rollback on rethrow
            transaction.rollback();
            // rethrow to delegate further handling
            throw e;
        };
    }

    public static <T extends TransactionHandle, EX extends RuntimeException> BiConsumer<T, EX> commitOnError() {
        return (transaction, e) -> {
            // The work is marked for commit, yet the error still travels up to the caller.
            transaction.commit();
            throw e;
        };
    }
}
