/*
 * Tags a message supplied by the caller with the TREE_STATE_INVALID code.
 */
package de.cybenix.semspect.server.core.error;

public class TreeStateException extends SemspectException {
	public TreeStateException(String message) {
		super(ErrorCode.TREE_STATE_INVALID,message);
	}
}
