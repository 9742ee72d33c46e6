/*
 * Signals DATA_ACCESS_FAILED (HTTP 500) from a message or a wrapped cause.
 */
package de.cybenix.semspect.server.core.error;

public class DataAccessException extends SemspectException {

	public DataAccessException(Throwable cause) {
		// Reuses the cause's message, so cause must be non-null here.
		super(ErrorCode.DATA_ACCESS_FAILED, cause, cause.getMessage());
	}

	public DataAccessException(String message) {
		super(ErrorCode.DATA_ACCESS_FAILED, message);
	}
}
