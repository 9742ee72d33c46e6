/*
 * NOT_IMPLEMENTED, status 501. The no-argument form chains to the message constructor with default
 * text.
 */
package de.cybenix.semspect.server.core.exception;

public class NotImplementedException extends SemspectException {
    public NotImplementedException() {
        this("not implemented");
    }

    public NotImplementedException(String message) {
        super(ErrorCode.NOT_IMPLEMENTED, message);
    }
}
