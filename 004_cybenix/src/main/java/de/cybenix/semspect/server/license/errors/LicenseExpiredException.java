/*
 * Checked exception for an expired license; both the message and getExpiredOn carry the expiry
 * instant given to the constructor.
 */
package de.cybenix.semspect.server.license.errors;

import java.time.Instant;

public class LicenseExpiredException extends Exception {
    private final Instant expiredOn;

    public LicenseExpiredException(Instant expiredOn) {
        super("License Expired on " + expiredOn);
        this.expiredOn = expiredOn;
    }

    public Instant getExpiredOn() {
        return expiredOn;
    }
}
