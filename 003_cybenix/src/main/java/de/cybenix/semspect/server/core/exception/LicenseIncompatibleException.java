/*
 * All three constructors use LICENSE_INVALID_FOR_THIS_VERSION, status 403. They differ only in the
 * message: a fixed default, caller text, or the wrapped cause's toString.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class LicenseIncompatibleException extends ClientRequestException {
    public LicenseIncompatibleException() {
        super(ErrorCode.LICENSE_INVALID_FOR_THIS_VERSION, "Your license is incompatible with this SemSpect version.");
    }

    public LicenseIncompatibleException(String message) {
        super(ErrorCode.LICENSE_INVALID_FOR_THIS_VERSION, message);
    }

    public LicenseIncompatibleException(Throwable cause) {
        super(ErrorCode.LICENSE_INVALID_FOR_THIS_VERSION, cause);
    }
}
