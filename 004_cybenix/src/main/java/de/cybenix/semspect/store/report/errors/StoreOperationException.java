/*
 * Unchecked exception carrying a message and, in the second form, the underlying cause.
 */
package de.cybenix.semspect.store.report.errors;

public class StoreOperationException extends RuntimeException {

    public StoreOperationException(String s) {
        super(s);
    }

    public StoreOperationException(String message, Throwable e) {
        super(message, e);
    }
}
