/*
 * Checked exception, built from a message or a cause, that LicenseParser throws for malformed
 * license codes.
 */
package de.cybenix.semspect.server.exceptions;

public class InvalidLicenseException extends Exception {
    public InvalidLicenseException(String message) {
        super(message);
    }

    public InvalidLicenseException(Throwable cause) {
        super(cause);
    }
}
