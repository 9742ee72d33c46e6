/*
 * INTERNAL_SERVER_ERROR, status 500, built from a wrapped cause, whose toString becomes the
 * message, or from plain text.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class InternalServerException extends SemspectException {
    public InternalServerException(Throwable cause) {
        super(ErrorCode.INTERNAL_SERVER_ERROR, cause);
    }

    public InternalServerException(String message) {
        super(ErrorCode.INTERNAL_SERVER_ERROR, message);
    }
}
