/*
 * Checked exception for license key problems, built from a message or a cause.
 */
package de.cybenix.semspect.server.license.errors;

public class LicenseKeyException extends Exception {
    public LicenseKeyException(String message) {
        super(message);
    }

    public LicenseKeyException(Throwable cause) {
        super(cause);
    }
}
