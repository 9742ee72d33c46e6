/*
 * Checked exception for an expired license token; LicenseTokens turns LicenseExpiredException into
 * this.
 */
package de.cybenix.semspect.server.licensing.error;

public class ExpiredTokenException extends Exception {
    public ExpiredTokenException(String message) {
        super(message);
    }

    public ExpiredTokenException(Throwable cause) {
        super(cause);
    }
}
