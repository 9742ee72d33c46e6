/*
 * LICENSE_EXPIRED, status 403, either wrapping a cause, whose toString becomes the message, or
 * carrying text.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("WeakerAccess")
public class LicenseExpiredException extends ClientRequestException {
    public LicenseExpiredException(Throwable cause) {
        super(ErrorCode.LICENSE_EXPIRED, cause);
    }

    public LicenseExpiredException(String message) {
        super(ErrorCode.LICENSE_EXPIRED, message);
    }
}
