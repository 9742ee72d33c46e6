package de.cybenix.semspect.server.core.error;

/**
 * Every constructor reports LICENSE_INVALID_FOR_THIS_VERSION; they differ only in whether a fixed
 * text, a custom message or a cause is given.
 */
public class LicenseVersionException extends HttpStatusException {

	/**
	 * License error type thrown when the version of the license
	 * does not match the version of the server.
	 */
	public LicenseVersionException() {
		super(ErrorCode.LICENSE_INVALID_FOR_THIS_VERSION, "Your license is incompatible with this SemSpect version.");
	}

	/**
	 * License error type thrown when the version of the license
	 * does not match the version of the server.
	 * @param msg custom error message
	 */
	public LicenseVersionException(String msg) {
		super(ErrorCode.LICENSE_INVALID_FOR_THIS_VERSION, msg);
	}

	/**
	 * License error type thrown when the version of the license
	 * does not match the version of the server.
	 * @param cause the cause exception
	 */
	public LicenseVersionException(Throwable cause) {
		super(ErrorCode.LICENSE_INVALID_FOR_THIS_VERSION, cause);
	}
}
