/*
 * Checked exception that carries the instant a license expired and includes that instant in its
 * message.
 */
package de.cybenix.semspect.server.license.exceptions;

import java.time.Instant;

public class LicenseExpiredException extends Exception{

    private final Instant expiredOn;

    public LicenseExpiredException(final Instant expiration) {
        super("License Expired on " + expiration);
        this.expiredOn = expiration;
    }

    public Instant getExpiredOn() {
        return expiredOn;
    }
}
