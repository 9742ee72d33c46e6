/*
 * Reports an unknown database name as NOT_FOUND (HTTP 404), with the name in the message and in
 * getDatabase.
 */
package de.cybenix.semspect.server.core.error;

public class DatabaseNotFoundException extends SemspectException {

	private final String database;

	public DatabaseNotFoundException(String databaseName) {
		super(ErrorCode.NOT_FOUND, "Requested database " + databaseName + " not found");
		database = databaseName;
	}

	public String getDatabase() {
		return database;
	}
}
