/*
 * SEMSPECT_DISABLED_THROUGH_CONFIGURATION, status 403, with no message text; its key identifies
 * it.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class SemspectDisabledException extends ClientRequestException {
    public SemspectDisabledException() {
        super(ErrorCode.SEMSPECT_DISABLED_THROUGH_CONFIGURATION, "");
    }
}
