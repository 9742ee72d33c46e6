/*
 * Reports that no session could be opened because every license is in use, as SESSION_MAX_EXCEEDED
 * (HTTP 403).
 */
package de.cybenix.semspect.server.core.error;

public class SessionLimitException extends CodedException {
    public SessionLimitException() {
        super(ErrorCode.SESSION_MAX_EXCEEDED,
            "Failed opening a new session (all licenses are in use). Try again later.");
    }
}
