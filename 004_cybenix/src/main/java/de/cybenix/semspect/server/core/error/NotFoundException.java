/*
 * Tags a message supplied by the caller with the NOT_FOUND error code.
 */
package de.cybenix.semspect.server.core.error;

public class NotFoundException extends SemspectException {


	public NotFoundException(String msg) {
		super(ErrorCode.NOT_FOUND, msg);
	}
}
