/*
 * FEATURE_NOT_ALLOWED, status 403, without message text; its error key identifies it.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class FeatureNotAllowedException extends ClientRequestException {
    public FeatureNotAllowedException() {
        super(ErrorCode.FEATURE_NOT_ALLOWED, "");
    }
}
