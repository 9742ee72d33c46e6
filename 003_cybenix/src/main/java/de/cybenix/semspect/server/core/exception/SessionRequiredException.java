/*
 * SESSION_REQUIRED, status 400, with no message text.
 */
package de.cybenix.semspect.server.core.exception;

public class SessionRequiredException extends SessionException {
    public SessionRequiredException() {
        super(ErrorCode.SESSION_REQUIRED, "");
    }
}
