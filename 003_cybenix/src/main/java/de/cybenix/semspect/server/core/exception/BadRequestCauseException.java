/*
 * Wraps a cause as a BAD_REQUEST failure; the message becomes the cause's toString().
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class BadRequestCauseException extends BadRequestException {
    public BadRequestCauseException(Throwable cause) {
        super(cause);
    }
}
