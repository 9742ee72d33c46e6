/*
 * FEATURE_LIMIT_EXCEEDED, status 403, with no message text; only its error key identifies it.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class FeatureLimitExceededException extends ClientRequestException {
    public FeatureLimitExceededException() {
        super(ErrorCode.FEATURE_LIMIT_EXCEEDED, "");
    }
}
