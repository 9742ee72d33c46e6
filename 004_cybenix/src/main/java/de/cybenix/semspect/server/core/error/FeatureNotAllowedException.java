/*
 * Carries only the FEATURE_NOT_ALLOWED code, with an empty message.
 */
package de.cybenix.semspect.server.core.error;

public class FeatureNotAllowedException extends HttpStatusException {
    public FeatureNotAllowedException() {
        super(ErrorCode.FEATURE_NOT_ALLOWED, "");
    }
}
