/*
 * Bad-request exception that forwards just its message.
 */
package de.cybenix.semspect.server.core.error;

public class InvalidArgumentException extends BadRequestException {

	public InvalidArgumentException(String msg) {
		super(msg);
	}
}
