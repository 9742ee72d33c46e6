/*
 * SESSION_NOT_ALLOWED, status 400, with no message text.
 */
package de.cybenix.semspect.server.core.exception;

public class SessionNotAllowedException extends SessionException {

    public SessionNotAllowedException() {
        super(ErrorCode.SESSION_NOT_ALLOWED, "");
    }
}
