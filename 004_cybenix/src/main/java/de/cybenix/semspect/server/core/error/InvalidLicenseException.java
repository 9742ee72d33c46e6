/*
 * License failure with the LICENSE_INVALID code, built from a cause or a message. The no-argument
 * form defaults to Unknown reason.
 */
package de.cybenix.semspect.server.core.error;

public class InvalidLicenseException extends HttpStatusException {
	public InvalidLicenseException(Throwable cause) {
		super(ErrorCode.LICENSE_INVALID, cause);
	}

	public InvalidLicenseException(String message) {
		super(ErrorCode.LICENSE_INVALID, message);
	}

	public InvalidLicenseException() {
		this("Unknown reason");
	}
}
