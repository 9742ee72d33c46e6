/*
 * SESSION_MAX_EXCEEDED, status 403, with a fixed message to try again later because every license
 * is in use.
 */
package de.cybenix.semspect.server.core.exception;

public class SessionLimitExceededException extends SessionException {

    public SessionLimitExceededException() {
        super(ErrorCode.SESSION_MAX_EXCEEDED, "Failed opening a new session (all licenses are in use). Try again later.");
    }
}
