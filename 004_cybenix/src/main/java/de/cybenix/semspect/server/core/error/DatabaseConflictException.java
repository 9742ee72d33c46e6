/*
 * Reports an already existing database as CONFLICT (HTTP 409), putting the id in the message and
 * keeping it for getDatabaseId.
 */
package de.cybenix.semspect.server.core.error;

public class DatabaseConflictException extends GenericCodedException {

	private final String databaseId;

	public DatabaseConflictException(String databaseId) {
		super(ErrorCode.CONFLICT, "Database already exists. DatabaseId: " + databaseId);
		this.databaseId = databaseId;
	}

	public String getDatabaseId() {
		return databaseId;
	}
}
