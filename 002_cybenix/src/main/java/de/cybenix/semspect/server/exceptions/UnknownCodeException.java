/*
 * Checked exception that LicenseParser throws when a version, package, feature, allowance or tag
 * code is unknown or unsupported.
 */
package de.cybenix.semspect.server.exceptions;

public class UnknownCodeException extends Exception {
    public UnknownCodeException(String message) {
        super(message);
    }

    public UnknownCodeException(Throwable cause) {
        super(cause);
    }
}
