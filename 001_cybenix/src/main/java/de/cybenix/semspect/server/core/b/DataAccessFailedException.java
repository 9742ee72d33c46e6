/*
 * Data access failure under DATA_ACCESS_FAILED, built from a reason or a cause.
 */
package de.cybenix.semspect.server.core.b;

public class DataAccessFailedException extends QueryFailedException {

	public DataAccessFailedException(Throwable t) {
		// The reason is the cause's own message, so a null t throws NullPointerException here.
		super(ErrorCode.DATA_ACCESS_FAILED, t, t.getMessage());
	}
	public DataAccessFailedException(String reason) {
		super(ErrorCode.DATA_ACCESS_FAILED, reason);
	}
}
