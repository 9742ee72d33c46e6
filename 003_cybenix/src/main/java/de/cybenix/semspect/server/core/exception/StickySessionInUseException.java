/*
 * SESSION_STICKY_ALREADY_IN_USE, status 403. The fixed message is split over two concatenated
 * literals and says a restart releases the single session.
 */
package de.cybenix.semspect.server.core.exception;

public class StickySessionInUseException extends SessionException {
    public StickySessionInUseException() {
        super(ErrorCode.SESSION_STICKY_ALREADY_IN_USE, "The single session available with the free version of SemSpect is already in use. " +
                "Restart the server to release the session. Request a licence for unrestricted usage.");
    }
}
