/*
 * Builds the full message in a static helper before the superclass call, because a constructor can
 * compute super arguments only through static code. The name and illegal characters are also
 * passed up for the getters.
 */
package de.cybenix.semspect.server.core.error;

/**
 * An exception, indicating that a given database name
 * contains illegal characters.
 */
public class IllegalDatabaseNameException extends WhitelistViolationException {

	public IllegalDatabaseNameException(String safeName, String illegalCharacters, String... allowed) {
		super(buildMessage(safeName, illegalCharacters, allowed), safeName, illegalCharacters);
	}

	/**
	 * With allowed "-" and "_", the join gives -", "_ and the format's outer quotes turn it into
	 * "-", "_". An empty allowed array yields an empty quoted string.
	 */
	static String buildMessage(String name, String illegal, String[] allowed) {
		String allowedJoined = String.join("\", \"", allowed);
		return String.format("The database name \"%s\" contains illegal characters: \"%s\". The only non alphanumeric characters allowed are \"%s\"", name, illegal, allowedJoined);
	}
}
