/*
 * Reports a database held by a running operation, using DATABASE_OPERATION_IN_PROGRESS (HTTP 423).
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.WrappedIdentifier;

public class DatabaseLockedException extends FolderException {

	private final String operationId;

	public DatabaseLockedException(WrappedIdentifier operationIdentifier) {
		super(ErrorCode.DATABASE_OPERATION_IN_PROGRESS, "Database locked by operation with id: " + operationIdentifier.asString());
		// Keeps only the string form of the identifier, the same text placed in the message.
		operationId = operationIdentifier.asString();
	}

	public String getOperationId() {
		return operationId;
	}
}
