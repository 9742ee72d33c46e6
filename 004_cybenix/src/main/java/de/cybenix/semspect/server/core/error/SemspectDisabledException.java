/*
 * Carries SEMSPECT_DISABLED_THROUGH_CONFIGURATION with an empty message.
 */
package de.cybenix.semspect.server.core.error;

public class SemspectDisabledException extends HttpStatusException {
    public SemspectDisabledException() {
        super(ErrorCode.SEMSPECT_DISABLED_THROUGH_CONFIGURATION, "");
    }
}
