/*
 * Unchecked Error with the usual message and cause constructors, plus one for an unknown enum
 * constant. For a constant RED, that one reads Unknown enum constant RED .
 */
package de.cybenix.semspect.server.core.error;

public class ServerError extends Error {

	public ServerError() {
	}

	public ServerError(Throwable throwable) {
		super(throwable);
	}

	public ServerError(String message) {
		super(message);
	}

	public ServerError(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ServerError(Enum<?> value) {
		super("Unknown enum constant " + value + " .");
	}
}
