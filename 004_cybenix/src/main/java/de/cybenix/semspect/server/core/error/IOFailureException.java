package de.cybenix.semspect.server.core.error;

/**
 * An input/output failure passed on unchecked; the failure is kept as the cause.
 */
public class IOFailureException extends RuntimeException {
	public IOFailureException(Throwable cause) {
		super(cause);
	}
}
