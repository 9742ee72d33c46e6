/*
 * Reports BAD_REQUEST, status 400, either wrapping a cause, whose toString becomes the message, or
 * with explicit text.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class BadRequestException extends SemspectException {

    public BadRequestException(Throwable cause) {
        super(ErrorCode.BAD_REQUEST, cause);
    }

    public BadRequestException(String message) {
        super(ErrorCode.BAD_REQUEST, message);
    }
}
