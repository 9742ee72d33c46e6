/*
 * Lets callers pick any ErrorCode with a message and adds no state.
 */
package de.cybenix.semspect.server.core.error;

public class CodedException extends SemspectException {

	public CodedException(ErrorCode errorCode,  String message) {
		super(errorCode, message);
	}
}
