/*
 * SESSION_MAX_LIFETIME_EXCEEDED, status 403, with a fixed message saying a server restart resets
 * the usage timer.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class SessionLifetimeExceededException extends SessionException {
    public SessionLifetimeExceededException() {
        super(ErrorCode.SESSION_MAX_LIFETIME_EXCEEDED, "Maximal usage time of the free version of SemSpect exceeded. Restart the server to reset the timer. Request a licence for unrestricted usage.");
    }
}
