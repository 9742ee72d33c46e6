package de.cybenix.semspect.server.core.error;

/**
 * A failure described by its message alone.
 */
public class MessageException extends RuntimeException {

	public MessageException(String message) {
		super(message);
	}
}
