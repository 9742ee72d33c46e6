/*
 * Unchecked Error built from either a message or a cause.
 */
package de.cybenix.semspect.server.core.error;

public class FatalError extends Error {

	public FatalError(String message) {
		super(message);
	}

	public FatalError(Throwable cause) {
		super(cause);
	}
}
