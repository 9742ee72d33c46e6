/*
 * Checked exception for license errors, built from a message or a cause.
 */
package de.cybenix.semspect.server.license.errors;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(Throwable cause) {
        super(cause);
    }
}
