/*
 * Unchecked exception wrapping a cause; the one-argument form takes its message from the cause.
 */
package de.cybenix.semspect.store.report.errors;

public class WrappedStoreException extends RuntimeException {

    public WrappedStoreException(Throwable cause) {
        super(cause);
    }

    public WrappedStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
