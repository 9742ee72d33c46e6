/*
 * Exception that forwards its error code and reason straight to QueryFailedException.
 */
package de.cybenix.semspect.server.core.b;

public class ApiStatusException extends QueryFailedException {
	public ApiStatusException(ErrorCode errorCode, String reason) {
		super(errorCode, reason);
	}
}
