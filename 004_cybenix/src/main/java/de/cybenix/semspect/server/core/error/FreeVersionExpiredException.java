/*
 * Reuses SESSION_MAX_LIFETIME_EXCEEDED (HTTP 403) to report that the free version's usage time ran
 * out, with a fixed message.
 */
package de.cybenix.semspect.server.core.error;

public class FreeVersionExpiredException extends CodedException {
    public FreeVersionExpiredException() {
        super(ErrorCode.SESSION_MAX_LIFETIME_EXCEEDED,
            "Maximal usage time of the free version of SemSpect exceeded. "
            + "Restart the server to reset the timer. "
            + "Request a licence for unrestricted usage.");
    }
}
