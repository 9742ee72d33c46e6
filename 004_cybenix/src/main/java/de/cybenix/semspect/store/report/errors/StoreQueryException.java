/*
 * Unchecked exception built from a message, optionally with the cause that led to it.
 */
package de.cybenix.semspect.store.report.errors;

public class StoreQueryException extends RuntimeException {

    public StoreQueryException(String s) {
        super(s);
    }

    public StoreQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
