/*
 * InvalidStateException subtype built from a reason string, adding nothing.
 */
package de.cybenix.semspect.server.core.b;

public class ProcessingException extends InvalidStateException {
	public ProcessingException(String reason) {
		super(reason);
	}
}
