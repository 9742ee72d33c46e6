/*
 * Wraps a cause under INVALID_JSON, whose status is 500, not 400.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class InvalidJsonException extends SemspectException {
    public InvalidJsonException(Throwable cause) {
        super(ErrorCode.INVALID_JSON, cause);
    }
}
