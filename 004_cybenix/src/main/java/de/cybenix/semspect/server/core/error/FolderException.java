/*
 * Base for folder errors, passing any error code and message upward.
 */
package de.cybenix.semspect.server.core.error;

public class FolderException extends SemspectException {
	public FolderException(ErrorCode code, String message) {
		super(code, message);
	}
}
