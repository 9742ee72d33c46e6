/*
 * Checked exception, so callers must catch or declare it; the cause is optional.
 */
package de.cybenix.semspect.store.report.errors;

public class CheckedStoreException extends Exception {

    public CheckedStoreException(String message) {
        super(message);
    }

    public CheckedStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
