/*
 * Unchecked exception carrying only a message, without an error code.
 */
package de.cybenix.semspect.server.core.error;

public class ServerRuntimeException extends RuntimeException {
	public ServerRuntimeException(String message) {
		super(message);
	}
}
