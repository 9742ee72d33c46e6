/*
 * Carries only the SESSION_REQUIRED code, with an empty message.
 */
package de.cybenix.semspect.server.core.error;

public class SessionRequiredException extends CodedException {

    public SessionRequiredException() {
        super(ErrorCode.SESSION_REQUIRED, "");
    }
}
