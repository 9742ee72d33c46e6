/*
 * Conflict base that takes its ErrorCode from the caller; the conflict subclasses beside it pass
 * CONFLICT or NAME_NOT_ALLOWED, both status 409.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class ConflictException extends SemspectException {
    public ConflictException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
