/*
 * SESSION_STICKY_ALREADY_IN_USE error. Its fixed message says the single free-version session is
 * taken and that a restart releases it.
 */
package de.cybenix.semspect.server.core.error;

public class SessionInUseException extends CodedException {

    public SessionInUseException() {
        super(ErrorCode.SESSION_STICKY_ALREADY_IN_USE,
                "The single session available with the free version of SemSpect is already in use. "
                        + "Restart the server to release the session. "
                        + "Request a licence for unrestricted usage.");
    }
}
