/*
 * CONFLICT error for a database that already exists, keeping its id in the message and for
 * getDatabaseId.
 */
package de.cybenix.semspect.server.core.b;

public class DatabaseExistsException extends ApiStatusException {
	private final String databaseId;

	public DatabaseExistsException(String databaseId) {
		super(ErrorCode.CONFLICT, "Database already exists. DatabaseId: " + databaseId);
		this.databaseId = databaseId;
	}

	public String getDatabaseId() {
		return databaseId;
	}
}
