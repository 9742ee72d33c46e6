/*
 * Base unchecked exception that binds each error to an ErrorCode, from which getHttpCode and
 * getLowerName read the status and lowercase name.
 */
package de.cybenix.semspect.server.core.error;

public class SemspectException extends RuntimeException {

	private final ErrorCode errorCode;

	public SemspectException(ErrorCode errorCode,  String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public SemspectException(ErrorCode errorCode,  Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	/**
	 * Keeps an explicit message as well as the cause; the cause-only constructor instead takes the
	 * cause's text.
	 */
	public SemspectException(ErrorCode errorCode, Throwable cause,  String message) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getHttpCode() {
		return errorCode.httpCode;
	}

	public String getLowerName() {
		return errorCode.lowerName;
	}
}
