/*
 * Passes any ErrorCode and message straight to SemspectException, as DatabaseConflictException
 * does.
 */
package de.cybenix.semspect.server.core.error;

public class GenericCodedException extends SemspectException {

	public GenericCodedException(ErrorCode errorCode, String message) {
		super(errorCode, message);
	}
}
