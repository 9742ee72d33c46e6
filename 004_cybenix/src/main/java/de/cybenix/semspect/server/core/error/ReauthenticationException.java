/*
 * Wraps the given cause under the REAUTHENTICATE error code.
 */
package de.cybenix.semspect.server.core.error;

public class ReauthenticationException extends SemspectException {

	public ReauthenticationException(Throwable e) {
		super(ErrorCode.REAUTHENTICATE, e);
	}
}
