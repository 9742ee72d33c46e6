/*
 * NOT_IMPLEMENTED error. The no-argument form uses the message not implemented.
 */
package de.cybenix.semspect.server.core.error;

public class NotImplementedException extends SemspectException {


	public NotImplementedException() {
		this("not implemented");
	}

	public NotImplementedException(String msg) {
		super(ErrorCode.NOT_IMPLEMENTED, msg);
	}
}
