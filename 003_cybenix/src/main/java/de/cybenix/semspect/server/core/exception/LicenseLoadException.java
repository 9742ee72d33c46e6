package de.cybenix.semspect.server.core.exception;

/**
 * A licence file cannot be read, written or backed up.
 */
public class LicenseLoadException extends RuntimeException {

    public LicenseLoadException(String message) {
        super(message);
    }

    public LicenseLoadException(Throwable cause) {
        super(cause);
    }
}
