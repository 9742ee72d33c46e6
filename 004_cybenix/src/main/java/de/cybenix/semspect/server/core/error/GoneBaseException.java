/*
 * Common parent for gone errors, with the code chosen by the caller.
 */
package de.cybenix.semspect.server.core.error;

public class GoneBaseException extends SemspectException {

	public GoneBaseException(ErrorCode goneCode, String message) {
		super(goneCode,message);
	}
}
