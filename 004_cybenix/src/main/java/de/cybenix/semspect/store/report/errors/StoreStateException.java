/*
 * Unchecked exception taking a message, or a message together with its underlying cause.
 */
package de.cybenix.semspect.store.report.errors;

public class StoreStateException extends RuntimeException {

    public StoreStateException(String s) {
        super(s);
    }

    public StoreStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
