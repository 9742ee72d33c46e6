package de.cybenix.semspect.server.core.error;

/**
 * Generic but more specific than {@link BadRequestException}.
 */
public class BadRequestCauseException extends BadRequestException {

	/**
	 * BAD_REQUEST (400). Without an explicit message, RuntimeException takes the cause's
	 * toString() as the message.
	 */
	public BadRequestCauseException(Throwable cause) {
		super(cause);
	}
}
