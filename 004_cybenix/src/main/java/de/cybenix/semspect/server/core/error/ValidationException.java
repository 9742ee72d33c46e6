/*
 * Validation failure carrying only a message, passed on to MessageException.
 */
package de.cybenix.semspect.server.core.error;

public class ValidationException extends MessageException {

	public ValidationException(String message) {
		super(message);
	}
}
