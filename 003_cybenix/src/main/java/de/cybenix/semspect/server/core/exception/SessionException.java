/*
 * Session failure base that takes its ErrorCode from the subclasses.
 */
package de.cybenix.semspect.server.core.exception;

public class SessionException extends SemspectException {
    public SessionException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
