/*
 * Tags either a cause or a message with the LICENSE_EXPIRED code.
 */
package de.cybenix.semspect.server.core.error;

public class LicenseExpiredException extends HttpStatusException {
	public LicenseExpiredException(Throwable cause) {
		super(ErrorCode.LICENSE_EXPIRED, cause);
	}

	public LicenseExpiredException(String message) {
		super(ErrorCode.LICENSE_EXPIRED, message);
	}
}
