/*
 * Checked exception created from either a descriptive message or an underlying cause.
 */
package de.cybenix.semspect.server.exceptions;

public class LicenseParseException extends Exception {
    public LicenseParseException(String message) {
        super(message);
    }

    public LicenseParseException(Throwable cause) {
        super(cause);
    }
}
