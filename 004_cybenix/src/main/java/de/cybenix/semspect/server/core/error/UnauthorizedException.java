/*
 * Wraps the given cause under the UNAUTHORIZED error code.
 */
package de.cybenix.semspect.server.core.error;

public class UnauthorizedException extends HttpStatusException {
	public UnauthorizedException(Throwable cause) {
		super(ErrorCode.UNAUTHORIZED, cause);
	}
}
