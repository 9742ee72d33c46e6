/*
 * LICENSE_INVALID, status 403, built from a cause or from text. The no-argument form chains to the
 * text constructor with a placeholder reason.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class LicenseInvalidException extends ClientRequestException {
    public LicenseInvalidException(Throwable cause) {
        super(ErrorCode.LICENSE_INVALID, cause);
    }

    public LicenseInvalidException(String message) {
        super(ErrorCode.LICENSE_INVALID, message);
    }

    public LicenseInvalidException() {
        this("Unknown reason");
    }
}
