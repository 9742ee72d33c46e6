package de.cybenix.semspect.server.core.error;

/**
 * An exception where an appropriate HTTP status can be identified.
 */
public class HttpStatusException extends SemspectException {

	/**
	 * Subclasses pass a fixed ErrorCode here, along with either a message or a cause.
	 */
	public HttpStatusException(ErrorCode code, String message) {
		super(code, message);
	}

	public HttpStatusException(ErrorCode code, Throwable cause) {
		super(code, cause);
	}
}
