/*
 * NOT_FOUND error with a fixed message for when no databases are defined.
 */
package de.cybenix.semspect.server.core.error;

public class NoDatabasesException extends SemspectException {

	public NoDatabasesException() {
		super(ErrorCode.NOT_FOUND,"No databases defined in this server instance.");
	}
}
