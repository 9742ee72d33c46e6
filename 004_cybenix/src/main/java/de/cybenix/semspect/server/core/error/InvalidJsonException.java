/*
 * Wraps the given cause under the INVALID_JSON error code.
 */
package de.cybenix.semspect.server.core.error;

public class InvalidJsonException extends SemspectException {
    public InvalidJsonException(Throwable e) {
        super(ErrorCode.INVALID_JSON, e);
    }
}
