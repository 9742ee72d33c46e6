/*
 * Database-specific data access failure; both constructors defer entirely to
 * DataAccessFailedException.
 */
package de.cybenix.semspect.server.core.b;

public class DatabaseAccessException extends DataAccessFailedException {
	public DatabaseAccessException(Throwable t) {
		super(t);
	}
	public DatabaseAccessException(String reason) {
		super(reason);
	}
}
