/*
 * Unchecked exception carrying only a message, with no error code.
 */
package de.cybenix.semspect.server.core.error;

public class InternalRuntimeException extends RuntimeException {
	public InternalRuntimeException(String msg) {
		super(msg);
	}
}
