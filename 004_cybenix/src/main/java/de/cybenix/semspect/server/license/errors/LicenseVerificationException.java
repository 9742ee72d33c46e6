/*
 * Checked exception for failed license verification, carrying a message or the underlying cause.
 */
package de.cybenix.semspect.server.license.errors;

public class LicenseVerificationException extends Exception {
    public LicenseVerificationException(String message) {
        super(message);
    }

    public LicenseVerificationException(Throwable cause) {
        super(cause);
    }
}
