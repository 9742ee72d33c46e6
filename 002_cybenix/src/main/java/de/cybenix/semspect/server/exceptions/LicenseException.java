/*
 * Checked exception that wraps either a message or an underlying cause.
 */
package de.cybenix.semspect.server.exceptions;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(Throwable cause) {
        super(cause);
    }
}
